/*
 * Renders a custom ad by binding it to a new AdsBannerView built from the application context.
 */
package ads.impl.base

import android.view.ViewGroup
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo
import com.lanvivan.ads.ui.AdsBannerView

object CustomShowHelper {

    fun showCustomAds(adsModel: AdsModel, basicAdsInfo: BasicAdsInfo, root: ViewGroup) {
        val context = BasicConfig.getInstance().appContext
        val adsBannerView = AdsBannerView(context)
        adsBannerView.bindAds(adsModel, basicAdsInfo.customAdsInfo)
        // Clearing first leaves the banner as root's only child, so repeated calls don't stack
        // banners.
        root.removeAllViews()
        root.addView(adsBannerView)
    }
}
