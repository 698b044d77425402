/*
 * Wraps an AdMob AdView as a banner ad. loadAd builds the view and sizes it from the show type. It
 * wires the view's listener to the base-class callbacks and the caller's load handler, then
 * requests an ad for the placement id. getAd exposes the view for the caller to place in a layout,
 * and destroyAd detaches and destroys it.
 */
package ads.impl.base

import android.content.Context
import android.view.ViewGroup
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.impl.base.IBannerAd
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsType
import com.lanvivan.ads.model.BasicAdsInfo
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdmobBannerAd(
    context: Context,
    adsInfoViewModel: AdsInfoViewModel,
    adsModel: AdsModel,
    basicInfo: BasicAdsInfo
) : IBannerAd(context,adsInfoViewModel, adsModel, basicInfo) {

    /**
     * Created only in loadAd; calling getAd or destroyAd before that throws, since the lateinit is
     * still unset.
     */
    private lateinit var mAdView: AdView

    companion object {
        val TAG = AdmobBannerAd::class.java.simpleName
    }

    override fun getAd(): Any {
        return mAdView
    }

    override fun loadAd(adsLoadHandler: IAdsLoadHandler) {

        // A fresh view is built on every call to loadAd.
        mAdView = AdView(context)
        // Banner maps to the 320x50 BANNER size, Banner320_250 to MEDIUM_RECTANGLE, and any other
        // show type falls back to SMART_BANNER.
        val adSize = when (basicInfo.adShowType) {
            AdsType.Banner.adsShowType -> {
                AdSize.BANNER
            }
            AdsType.Banner320_250.adsShowType -> {
                AdSize.MEDIUM_RECTANGLE
            }
            else -> {
                AdSize.SMART_BANNER
            }
        }
        mAdView.setAdSize(adSize)
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adLoaded()
                adsLoadHandler.onLoadSuccess(adsModel)
            }

            // The numeric error code goes to adLoadError as text, while the load handler gets no
            // message.
            override fun onAdFailedToLoad(errorCode: Int) {
                adLoadError(errorCode.toString())
                adsLoadHandler.onLoadFail(adsModel)
            }

            // Opening the ad is reported as a click.
            override fun onAdOpened() {
                adClicked()
            }

            override fun onAdLeftApplication() {
                Logger.i(
                    TAG,
                    "AdmobBannerAd onAdLeftApplication placementId =  ${getPlacementId()}"
                )
            }

            override fun onAdClosed() {
                adDismiss()
            }

        }

        val adRequest = AdRequest.Builder().build()
        // The unit id is set before the request is issued on the view.
        mAdView.adUnitId = getPlacementId()
        mAdView.loadAd(adRequest)
    }

    override fun destroyAd() {
        super.destroyAd()
        // Detaching from any parent layout first keeps the destroyed view out of the screen
        // hierarchy.
        val previousParent = mAdView.parent
        if (null != previousParent && previousParent is ViewGroup) {
            previousParent.removeView(mAdView)
        }
        mAdView.destroy()
    }

}
