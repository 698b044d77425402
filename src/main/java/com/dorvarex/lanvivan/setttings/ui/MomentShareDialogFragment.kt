package com.dorvarex.lanvivan.setttings.ui

import ads.impl.base.IShareResult
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.setttings.respository.ShareListRespository
import java.io.File
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent

/**
 * Shares a saved moment: the video (shareType "type_video") or the image ("type_image") goes to
 * the chosen app with the share text. The result, or a cancel as a failure, goes to the callback.
 */
class MomentShareDialogFragment : BaseShareDialogFragment() {

    private val shareType: String get() = arguments?.getString(KEY_SHARE_TYPE) ?: TYPE_IMAGE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fd_ff_share_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val grid = view.findViewById<GridLayout>(R.id.share_list)
        ShareListRespository.getMomentShareList(view.context).forEachIndexed { position, item ->
            val cell = layoutInflater.inflate(R.layout.fd_ff_share_item, grid, false)
            cell.findViewById<ImageView>(R.id.share_item_icon).setImageResource(item.iconId)
            cell.findViewById<TextView>(R.id.share_item_name).text = item.appName
            cell.setOnClickListener { onItemClickCheckedInstall(item, position) }
            grid.addView(cell)
        }
        view.findViewById<View>(R.id.share_cancel).setOnClickListener {
            dismissAllowingStateLoss()
            tellCancel()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        tellCancel()
    }

    /** The system share sheet gets the moment's file. */
    override fun goSystemShare(content: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = if (shareType == TYPE_VIDEO) "video/*" else "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, momentUri(context!!))
        intent.putExtra(Intent.EXTRA_TEXT, getServerShareContent(context))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity!!.startActivity(Intent.createChooser(intent, null))
        try {
            mCallback?.onShareSuccess("system")
        } catch (e: Throwable) {
            // callback failures are ignored
        }
        dismissAllowingStateLoss()
    }

    /** The apps get the share text with the moment's file. */
    override fun getShareContent(imagLink: String, shareLink: String, sharePlatform: String): ShareMediaContent {
        val media = ShareMixContent(getServerShareContent(context), Uri.parse(shareLink), momentUri(context!!))
        return ShareMediaContent("#ShareApp", "#ShareApp", media)
    }

    private fun momentUri(context: Context): Uri {
        val path = arguments?.getString(if (shareType == TYPE_VIDEO) KEY_VIDEO_PATH else KEY_IMAGE_PATH)
        return FileProvider.getUriForFile(context, context.packageName + ".provider", File(path))
    }

    private fun tellCancel() {
        try {
            mCallback?.onShareFail("cancel", CODE_CANCEL, "cancel")
        } catch (e: Throwable) {
            // callback failures are ignored
        }
        mCallback = null
    }

    companion object {
        const val TYPE_VIDEO = "type_video"
        const val TYPE_IMAGE = "type_image"
        const val CODE_CANCEL = -1
        private const val KEY_VIDEO_PATH = "videoPath"
        private const val KEY_IMAGE_PATH = "imagePath"
        private const val KEY_SHARE_TYPE = "shareType"
        private const val TAG = "MomentShareDialogFragment"

        /**
         * Shows the dialog. [fromMoment], [quality] and [duration] describe where the moment comes
         * from; the share itself carries only its file.
         */
        fun show(
            fragmentManager: FragmentManager,
            entrance: Int = 1,
            videoPath: String?,
            imagePath: String?,
            shareType: String,
            fromMoment: Boolean = false,
            shareResult: IShareResult? = null,
            quality: String? = null,
            duration: Long = 0
        ): MomentShareDialogFragment {
            val fragment = MomentShareDialogFragment()
            fragment.arguments = Bundle().apply {
                putInt("entrance", entrance)
                putBinder("callback", shareResult?.asBinder())
                putString(KEY_VIDEO_PATH, videoPath)
                putString(KEY_IMAGE_PATH, imagePath)
                putString(KEY_SHARE_TYPE, shareType)
            }
            fragment.show(fragmentManager, TAG)
            return fragment
        }
    }
}
