package ads.impl.base

import android.view.ViewGroup
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.lanvivan.ads.base.IAdsApiHelper
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.event.AdsApiHelperEvent
import com.lanvivan.ads.event.AdsApiHelperEventType
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo

/**
 * Loads Facebook Audience Network ads and shows a full-screen interstitial, or a banner AdView in
 * the host ViewGroup (adsModel.extra); native ads have no view here. The SDK's callbacks become
 * AdsApiHelperEvents.
 */
class FBAdsApiHelper(adsInfoViewModel: AdsInfoViewModel) : IAdsApiHelper<Ad>(adsInfoViewModel) {

    override fun realLoadAds(adsModel: AdsModel, ad: Ad, adsLoadHandler: IAdsLoadHandler, basicAdsInfo: BasicAdsInfo) {
        val listener = object : InterstitialAdListener, NativeAdListener {
            override fun onAdLoaded(ad: Ad) {
                adsLoadHandler.onLoadSuccess(adsModel)
            }

            override fun onError(ad: Ad, adError: AdError) {
                adsLoadHandler.onLoadFail(adsModel, adError.errorMessage)
            }

            override fun onAdClicked(ad: Ad) {
                RxBus.getInstance().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsClick))
            }

            override fun onLoggingImpression(ad: Ad) {
                RxBus.getInstance().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsShow))
            }

            override fun onInterstitialDisplayed(ad: Ad) {
            }

            override fun onMediaDownloaded(ad: Ad) {
            }

            override fun onInterstitialDismissed(ad: Ad) {
                RxBus.getInstance().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsDismiss))
            }
        }
        when (ad) {
            is InterstitialAd -> ad.setAdListener(listener)
            is AdView -> ad.setAdListener(listener)
            is NativeAdBase -> ad.setAdListener(listener)
        }
        adsLoadHandler.onLoadStart(adsModel)
        ad.loadAd()
    }

    override fun realShowAds(adsModel: AdsModel, ad: Ad, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo) {
        val host = adsModel.extra
        when {
            ad is InterstitialAd && ad.isAdLoaded -> ad.show()
            ad is AdView && host is ViewGroup -> {
                (ad.parent as? ViewGroup)?.removeView(ad)
                host.removeAllViews()
                host.addView(ad)
            }
            else -> adsShowHandler.onShowFail(adsModel, "FBAdsApiHelper can't show $ad at ${adsModel.adsSiteId}")
        }
    }

    override fun onDestroy(adsModel: AdsModel) {
        unSubscribe(adsModel)
    }
}
