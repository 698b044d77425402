/*
 * Loads an AdMob unified native ad and shows it inside a ViewGroup the caller supplies. loadAd
 * builds an AdLoader with two callbacks. One stores the delivered ad, and the other forwards load,
 * click, impression and close events to the NativeAdBase hooks and the load handler. showAd takes
 * the stored ad and the container from adsModel.extra. It then builds a UnifiedNativeAdView filled
 * from R.layout.admob_native_ad_unit and swaps it into that container. destroyAd releases the
 * stored ad after the base cleanup.
 */
package ads.impl.base

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvivan.ads.R
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.IAdsLoadShowHandler
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdmobUnifiedNativeAdView(context: Context, adsInfoViewModel: AdsInfoViewModel, adsModel: AdsModel, basicInfo: BasicAdsInfo) :
    NativeAdBase(context, adsInfoViewModel, adsModel, basicInfo) {
    companion object{
        private val TAG: String = AdmobUnifiedNativeAdView::class.java.simpleName
    }
     /**
      * Stays null until the SDK delivers an ad, and getAd returns it.
      */
     private var unifiedNativeAd:UnifiedNativeAd? = null
    override fun destroyAd() {
        super.destroyAd()
        // The safe call skips destroy when no ad was ever delivered.
        unifiedNativeAd?.destroy()
    }

    override fun getAd(): Any?{
        return unifiedNativeAd
    }

    override fun loadAd(adsLoadHandler: IAdsLoadHandler) {
        AdLoader.Builder(context, getPlacementId())
            .forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { ad ->
                unifiedNativeAd = ad
            })
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(i: Int) {
                    adLoadError(i.toString())
                    adsLoadHandler.onLoadFail(adsModel)
                }

                override fun onAdClicked() {
                    adClicked()
                }

                // An impression, not the ad being opened, is what counts as a show for this
                // format.
                override fun onAdImpression() {
                    adShow()
                }
                override fun onAdLoaded() {
                    adLoaded()
                    adsLoadHandler.onLoadSuccess(adsModel)
                }

                override fun onAdClosed() {
                    adDismiss()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build()).build()
            .loadAd(AdRequest.Builder().build())
    }

    override fun showAd(adsModel: AdsModel, adsShowHandler: IAdsLoadShowHandler) {
        // When no ad has been stored, nothing is shown and the handler is not called.
        getAd()?.let {
            val nativeAd = it as UnifiedNativeAd
            if (adsModel.extra != null && adsModel.extra is ViewGroup) {
                inflateNativeAd(nativeAd,adsModel.extra)
            } else {
                var msg ="showNativeAdView adsModel.extra != null = ${adsModel.extra != null},adsModel.extra is ViewGroup = ${adsModel.extra is ViewGroup }"
                Logger.e(TAG, msg)
                // Unlike the interstitial, this failure passes a text message instead of a numeric
                // code.
                adsShowHandler.onShowFail(adsModel, "$TAG" +"showNativeAdView error message = $msg")
            }
        }
    }

    private fun inflateNativeAd(nativeAd: UnifiedNativeAd, root:ViewGroup) {
        val inflater = LayoutInflater.from(context)
        val adView = UnifiedNativeAdView(context)
        // The layout is inflated against adView for its layout params but not attached, and the
        // next line adds it. The layout root must be a LinearLayout or the cast throws.
        val nativeAdView = inflater.inflate(R.layout.admob_native_ad_unit,adView,false) as LinearLayout

        adView.addView(nativeAdView)
        val nativeAdIcon = nativeAdView.findViewById<ImageView>(R.id.native_ad_icon)
        val nativeAdTitle = nativeAdView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = nativeAdView.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdBody = nativeAdView.findViewById<TextView>(R.id.native_ad_body)
        val nativeAdCallToAction =
            nativeAdView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Each asset view is registered with adView only when the ad supplies that asset, so
        // missing assets stay unbound.
        if (nativeAd.headline != null){
            nativeAdTitle.text = nativeAd.headline
            adView.headlineView = nativeAdTitle
        }
        if (nativeAd.body != null) {
            nativeAdBody.text = nativeAd.body
            adView.bodyView = nativeAdBody
        }
        if (nativeAd.callToAction != null){
            // With callToAction "", the button becomes INVISIBLE and keeps its space, but it is
            // still registered. Any non-empty text makes it VISIBLE.
            nativeAdCallToAction.visibility =
                if (TextUtils.isEmpty(nativeAd.callToAction)) View.INVISIBLE else View.VISIBLE
            nativeAdCallToAction.text = nativeAd.callToAction
            adView.callToActionView = nativeAdCallToAction
        }
        // The media view is registered without a null check, unlike the text assets.
        adView.mediaView = nativeAdMedia

        // The icon is set only when both the icon and its drawable are non-null.
        nativeAd.icon?.let {
            if (nativeAd.icon.drawable != null) {
                nativeAdIcon.setImageDrawable(nativeAd.icon.drawable)
                adView.iconView = nativeAdIcon
            }
        }
        // This is called after all asset views are assigned, so the ad is bound with them in
        // place.
        adView.setNativeAd(nativeAd)
        // Clearing the container first leaves this adView as its only child, replacing anything
        // shown before.
        root.removeAllViews()
        root.addView(adView)
    }
}
