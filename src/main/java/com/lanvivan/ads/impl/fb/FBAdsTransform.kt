package com.lanvivan.ads.impl.fb

import com.lanvivan.ads.AD_PLATFORM_FACEBOOK
import com.lanvivan.ads.base.IAdsIdTransform
import com.lanvivan.ads.base.IAdsTypeTransform
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo

/**
 * Reads a site's Facebook ad (show type and placement id) from the server's ad config; a site
 * without one gives show type -1 and an empty id.
 */
open class FBAdsTransform(private val adsInfoViewModel: AdsInfoViewModel) : IAdsTypeTransform<Int>, IAdsIdTransform<String> {

    private fun fbAdsInfo(adsModel: AdsModel): BasicAdsInfo? =
        adsInfoViewModel.getAdsInfoItem(adsModel)?.adsInfoList?.firstOrNull { it.adPlatType == AD_PLATFORM_FACEBOOK }

    override fun transformType(adsModel: AdsModel): Int = fbAdsInfo(adsModel)?.adShowType ?: -1

    override fun transformId(adsModel: AdsModel): String = fbAdsInfo(adsModel)?.adMateId ?: ""

    fun AdsModel.getShowType(): Int = transformType(this)

    fun AdsModel.getPlacementId(): String = transformId(this)
}
