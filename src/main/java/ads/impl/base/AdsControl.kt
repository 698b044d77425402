/*
 * Stores a per-site show flag for every AdsSiteId in multi-process shared preferences and reads it
 * back, with a VIP flag that turns every site off.
 */
package ads.impl.base

import com.lanvivan.ads.model.AdsData
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsSiteId
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.utils.Logger

object AdsControl {

    private const val SITE_SHOW_SUFF = "site_show_"
    private const val IS_ADS_VIP = "is_ads_vip"

    /**
     * A null or empty list writes false for all sites. Otherwise each AdsSiteId gets true exactly
     * when some AdsData has its siteId, and list entries matching no enum value are ignored.
     */
    fun saveAdSiteShow(value: ArrayList<AdsData>?) {
        if (value.isNullOrEmpty()) {
            Logger.log("saveAdSiteShow", "clear")
            AdsSiteId.values().forEach {
                // The key is the prefix plus the siteId, so a siteId of 3 uses "site_show_3".
                MultiProcessSharedPref.getInstance().putBoolean("$SITE_SHOW_SUFF${it.siteId}", false)
            }
        } else {
            AdsSiteId.values().forEach {
                val showed = value.any { adsData -> adsData.siteId == it.siteId }
                Logger.log("saveAdSiteShow", "it.siteId:${it.siteId}, show:$showed")
                MultiProcessSharedPref.getInstance().putBoolean("$SITE_SHOW_SUFF${it.siteId}", showed)
            }
        }
    }

    /**
     * The VIP flag wins over any site flag, and a site never saved reads as false.
     */
    fun isAdSiteShow(adsModel: AdsModel) : Boolean {
        if (MultiProcessSharedPref.getInstance().getBoolean(IS_ADS_VIP, false)) {
            return false
        }
        val show = MultiProcessSharedPref.getInstance().getBoolean("$SITE_SHOW_SUFF${adsModel.adsSiteId.siteId}", false)
        Logger.log("isAdSiteShow", "siteId:${adsModel.adsSiteId.siteId}, show:$show")
        return show
    }
}
