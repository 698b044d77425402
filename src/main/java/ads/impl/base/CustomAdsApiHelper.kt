package ads.impl.base

import android.view.ViewGroup
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.lanvivan.ads.base.IAdsApiHelper
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.event.AdsApiHelperEvent
import com.lanvivan.ads.event.AdsApiHelperEventType
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo

/**
 * The own server's ads: the ad comes with the site's config (customAdsInfo), and is shown as an
 * AdsBannerView in the host ViewGroup (adsModel.extra).
 */
class CustomAdsApiHelper(adsInfoViewModel: AdsInfoViewModel) : IAdsApiHelper<Any>(adsInfoViewModel) {

    override fun realLoadAds(adsModel: AdsModel, ad: Any, adsLoadHandler: IAdsLoadHandler, basicAdsInfo: BasicAdsInfo) {
        if (basicAdsInfo.customAdsInfo != null) {
            adsLoadHandler.onLoadSuccess(adsModel)
        } else {
            adsLoadHandler.onLoadFail(adsModel, "no customAdsInfo")
        }
    }

    override fun realShowAds(adsModel: AdsModel, ad: Any, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo) {
        val root = adsModel.extra as? ViewGroup
        if (root == null) {
            adsShowHandler.onShowFail(adsModel, "CustomAdsApiHelper adsModel.extra is not a ViewGroup")
            return
        }
        CustomShowHelper.showCustomAds(adsModel, basicAdsInfo, root)
        RxBus.getInstance().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsShow))
    }

    override fun onDestroy(adsModel: AdsModel) {
        unSubscribe(adsModel)
    }
}
