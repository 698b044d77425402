/*
 * Presents a full-screen share dialog and routes each tapped share target to a system chooser, an
 * explicit intent, the clipboard or the athena share API. onCreate reads the entrance code, a
 * binder callback and the link from the fragment arguments, and every later step uses them. A tap
 * goes through onItemClickCheckedInstall, then onShareItemClick, then one go*Share method, and
 * most of these end in doLinkShare, which builds content with getShareContent. The entrance code
 * is kept in the companion object, so all instances share it, and the share listeners read it when
 * they report a result.
 */
package com.dorvarex.lanvivan.setttings.ui

import ads.impl.base.BasicConfig
import ads.impl.base.IShareResult
import shared.SocialShareHelper
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.Toast
import com.dorvarex.lanvivan.base.BaseDialogFragment
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.setttings.model.ShareItemBean
import com.dorvarex.lanvivan.setttings.model.ShareType
import com.dorvarex.lanvivan.utils.ToastUtil
import java.util.Formatter
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.share.api.model.c
import tv.athena.share.api.model.e

/**
 * Open base class whose subclasses can override goSystemShare and getShareContent to change the
 * chooser flow or the payload.
 */
open class BaseShareDialogFragment : BaseDialogFragment() {

    /**
     * Built from a binder, so calls on it are wrapped in try/catch: a remote failure must not stop
     * the dialog from dismissing.
     */
    var mCallback: IShareResult? = null
    lateinit var mUrl: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFullScreen)
        if (context == null) {
            return
        }
        // Bundle.getInt returns 0 for a missing key, so the default of 1 applies only when there
        // are no arguments at all. The value is written to the shared companion field.
        entrance = arguments?.getInt("entrance") ?: 1
        mCallback = IShareResult.Stub.asInterface(arguments?.getBinder("callback"))
        // With no "url" argument, the link falls back to LANVIVAN_SHARE_LINK.
        mUrl = arguments?.getString("url") ?: LANVIVAN_SHARE_LINK
    }

    private fun getHostActivity(): FragmentActivity {
        // Fails fast with IllegalStateException when the fragment is not attached, instead of a
        // bare null dereference.
        return activity ?: throw IllegalStateException("fragment host activity is null")
    }

    fun onItemClickCheckedInstall(item: ShareItemBean, position: Int) {
        // COPY_LINK and MORE skip the package check because neither opens a specific app.
        if (item.shareType == ShareType.COPY_LINK || item.shareType == ShareType.MORE || tv.athena.share.impl.a.a(item.packageName)) {
            onShareItemClick(item, position)
        } else {
            // Fills the uninstalled format string with the item's appName.
            ToastUtil.showToast(getHostActivity(),
                    Formatter().format(getHostActivity().getString(R.string.uninstalled), item.appName).toString()
            )
        }
    }

    private fun onShareItemClick(item: ShareItemBean, position: Int) {
        when (item.shareType) {
            ShareType.COPY_LINK -> {
                copyToClipboard(mUrl)
                ToastUtil.showToast(BasicConfig.getInstance().appContext, context!!.getString(R.string.share_toast))
            }

            ShareType.MESSENGER -> {
                HiidoReporter.reportShareClick(2, entrance)
                goMessengerShare(position)
            }
            ShareType.WHATS_APP -> {
                HiidoReporter.reportShareClick(3, entrance)
                goWhatsappShare(position)
            }
            ShareType.FACEBOOK -> {
                HiidoReporter.reportShareClick(0, entrance)
                goFacebookShare(position)
            }
            ShareType.LINE -> {
                HiidoReporter.reportShareClick(4, entrance)
                goLineShare()
            }
            ShareType.MORE -> {
                goSystemShare(mUrl)
                // Here the report is sent after the chooser starts and the dialog is dismissed,
                // unlike the other branches, which report first.
                HiidoReporter.reportShareClick(6, entrance)
            }
            ShareType.INSTAGRAM -> {
                HiidoReporter.reportShareClick(1, entrance)
                goInstagramShare(position)
            }
            ShareType.REDDIT -> {
                HiidoReporter.reportShareClick(5, entrance)
                goRedditShare()
            }
        }
    }

    open fun goSystemShare(content: String) {
        val intent = Intent()
        with(intent) {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, content)
        }

        val pi2 = Intent.createChooser(intent, "分享至")
        // Startup uses the host activity, so it throws when the fragment is detached rather than
        // silently skipping.
        getHostActivity().startActivity(pi2)
        try {
            // The callback hears success as soon as the chooser opens; it does not depend on what
            // the user picks.
            mCallback?.onShareSuccess(ShareProduct.SYSTEM.key)
        } catch (e: Throwable) {
            // callback failures are ignored
        }
        dismissAllowingStateLoss()
    }

    fun goFacebookShare(appCode: Int) {
        // Dismissal is committed asynchronously, so activity is still attached for the following
        // lines.
        dismissAllowingStateLoss()
        SocialShareHelper.shareViaApp(activity!!, mUrl,
                {
                    // This branch shares only while the fragment still has an activity, because
                    // doLinkShare needs one. The other lambda calls doLinkShare without that
                    // check.
                    if (!isDetached && activity != null) {
                        doLinkShare(
                                ShareProduct.FACEBOOK,
                                mUrl,
                                "",
                                appCode)
                        dismissAllowingStateLoss()
                    }
                },
                {
                    doLinkShare(
                            ShareProduct.FACEBOOK,
                            mUrl,
                            "",
                            appCode)
                    dismissAllowingStateLoss()
                },
                "com.facebook.katana")
        // Runs right after shareViaApp returns, whichever lambda runs, so the share text is copied
        // whatever the outcome.
        copyToClipboard(getServerShareContent(context))
        Toast.makeText(BasicConfig.getInstance().appContext, context!!.getString(R.string.share_toast), Toast.LENGTH_SHORT).show()
    }


    private fun goWhatsappShare(appCode: Int) {
        dismissAllowingStateLoss()
        // An empty image link makes getShareContent take its text branch for this platform.
        doLinkShare(
                ShareProduct.WHATSAPP,
                mUrl,
                "",
                appCode)
    }

    private fun goRedditShare() {
        // Uses dismiss, not dismissAllowingStateLoss, so this path expects the state not to be
        // saved yet.
        dismiss()
        copyToClipboard(getServerShareContent(context))
        Toast.makeText(BasicConfig.getInstance().appContext, context!!.getString(R.string.share_toast), Toast.LENGTH_SHORT).show()
        // Passes 0 as appCode, so result reports for this platform never carry the list position.
        doLinkShare(
                ShareProduct.REDDIT,
                mUrl,
                "",
                0)
    }

    private fun goLineShare() {
        dismiss()
        // Targets one activity by explicit component, so no other app can receive the intent.
        val name = ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity")
        val intent = Intent()
        with(intent) {
            action = Intent.ACTION_SEND
            type = "text/plain"
            // Text and link are joined with no separator: content "Join" and link L give "JoinL".
            putExtra(Intent.EXTRA_TEXT, "${getServerShareContent(context)}$mUrl")
            component = name
        }
        // If context is null, nothing starts, but the callback below still reports success.
        context?.startActivity(Intent.createChooser(intent, ""))
        try {
            mCallback?.onShareSuccess(ShareProduct.LINE.key)
        } catch (e: Throwable) {
            // callback failures are ignored
        }
    }

    private fun goInstagramShare(appCode: Int) {
        dismiss()
        doLinkShare(
                ShareProduct.INSTAGRAM,
                mUrl,
                "",
                appCode)
    }

    private fun goMessengerShare(appCode: Int) {
        // Same flow as goFacebookShare, but it passes LANVIVAN_SHARE_IMAGE, so getShareContent
        // builds mixed text, link and image content.
        dismissAllowingStateLoss()
        SocialShareHelper.shareViaApp(activity!!, mUrl,
                {
                    if (!isDetached && activity != null) {
                        doLinkShare(
                                ShareProduct.MESSENGER,
                                mUrl,
                                LANVIVAN_SHARE_IMAGE,
                                appCode)
                        dismissAllowingStateLoss()
                    }
                },
                {
                    doLinkShare(
                            ShareProduct.MESSENGER,
                            mUrl,
                            LANVIVAN_SHARE_IMAGE,
                            appCode)
                    dismissAllowingStateLoss()
                },
                "com.facebook.orca")
        copyToClipboard(getServerShareContent(context))
        Toast.makeText(BasicConfig.getInstance().appContext, context!!.getString(R.string.share_toast), Toast.LENGTH_SHORT).show()
    }

    /**
     * 开启分享
     */
    private fun doLinkShare(productType: ShareProduct, sharePage: String = "", imagLink: String = "", appCode: Int = 0) {
        // Without an AeFragmentActivity host, the method returns before sharing and before the
        // callback, so no success is reported.
        if (activity !is AeFragmentActivity) {
            Logger.d(TAG, " doLinkShare, current activity is not AeFragmentActivity")
            return
        }
        val shareLink = sharePage
        val shareMediaContent = getShareContent(imagLink, shareLink, productType.key)

        tv.athena.share.api.b.a(activity as AeFragmentActivity, productType, shareMediaContent, object : IShareListener {
            // A success report uses status 2 with null details; the failure override below uses
            // status 1 with the two values read from fail.
            override fun a(product: ShareProduct) {
                Toast.makeText(BasicConfig.getInstance().appContext, BasicConfig.getInstance().appContext.getString(R.string.share_success), Toast.LENGTH_SHORT).show()
                HiidoReporter.reportShareResult(appCode, 2, null, null, BaseShareDialogFragment.entrance)
                Logger.i(TAG, " doLinkShare, onShareSuccess product = $product ")
            }

            override fun a(product: ShareProduct, fail: ShareFailResult) {
                Toast.makeText(BasicConfig.getInstance().appContext, BasicConfig.getInstance().appContext.getString(R.string.share_fail), Toast.LENGTH_SHORT).show()
                HiidoReporter.reportShareResult(appCode, 1, fail.a(), fail.b(), BaseShareDialogFragment.entrance)
                Logger.e(TAG, " doLinkShare, onShareFail product = $product  fail = ${fail.b()}")
            }
        })
        try {
            // Sent as soon as the share request is handed off, independent of which listener
            // override later runs.
            mCallback?.onShareSuccess(productType.key)
        } catch (e: Throwable) {
            // callback failures are ignored
        }
    }


    open fun getShareContent(imagLink: String = "", shareLink: String = "",
                             sharePlatform: String): ShareMediaContent {
        Logger.info(TAG, "getServerShareContent imgPath $imagLink")
        val shareLink = shareLink
        var mediaContent: ShareMedia
        val content: String = getServerShareContent(context)
        // A non-empty image link always wins, whatever the platform; sharePlatform only matters
        // when there is no image.
        if (!TextUtils.isEmpty(imagLink)) {
            val imageUri = Uri.parse(imagLink)
            val uri = Uri.parse(shareLink)
            mediaContent = ShareMixContent(content, uri, imageUri)
        } else {
            // Reddit and Facebook get a link-only share; other platforms get the text
            mediaContent = if (sharePlatform == ShareProduct.REDDIT.key || sharePlatform == ShareProduct.FACEBOOK.key) {
                // The toast fires here, while the content is built, so callers get it before any
                // share result arrives.
                ToastUtil.showToast(context!!, context!!.getString(R.string.share_toast))
                c(Uri.parse(shareLink))
            } else {
                e(content)
            }
        }
        // Both tag arguments are the same fixed "#ShareApp" value for every platform.
        val shareMediaContent = ShareMediaContent("#ShareApp", "#ShareApp", mediaContent)

        return shareMediaContent
    }

    private fun copyToClipboard(url: String) {
        // Needs an attached activity; the !! throws when it is detached.
        val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", url)
        // Replaces whatever the user had on the clipboard.
        clipboard.primaryClip = clipData
    }

    /**
     * Returns an empty string for a null context, so callers always get a non-null string.
     */
    protected fun getServerShareContent(context: Context?): String {
        return if (context != null) {
            // Text stored under KEY_LANVIVAN_SHARE_CONTENT wins over the bundled resource string.
            MultiProcessSharedPref.getInstance().getString(KEY_LANVIVAN_SHARE_CONTENT, null)
                    ?: context.getString(R.string.share_content)
        } else {
            String()
        }
    }

    companion object {
        private val TAG = BaseShareDialogFragment::class.java.simpleName
        /**
         * Default link used when the arguments carry no "url".
         */
        const val LANVIVAN_SHARE_LINK = "https://app.appsflyer.com/com.example.shareapp?pid=Social%20Facebook"
        const val LANVIVAN_SHARE_IMAGE = "http://cdn.shareapp.example/shareapp/ff_ic_launcher.png"
        /**
         * Preference key read by getServerShareContent through MultiProcessSharedPref, so a value
         * written from another process can be used here.
         */
        const val KEY_LANVIVAN_SHARE_CONTENT = "KEY_LANVIVAN_SHARE_CONTENT"
        /**
         * Static and mutable: the last fragment created sets it for every instance, and pending
         * listeners read the current value when they report.
         */
        var entrance = 1
    }
}
