package com.lanvivan.ads.model

import com.lanvivan.ads.Ads_TimeOut_Default

/**
 * One ad of a site's config: the platform (AD_PLATFORM_*), the show type (AdsType.adsShowType),
 * the platform's unit id, the load time limit in ms, and for the own server's ads what to show.
 */
data class BasicAdsInfo(
    val adPlatType: String = "",
    val adShowType: Int = 0,
    val adMateId: String = "",
    val thirdAdTimeout: Long = Ads_TimeOut_Default,
    val customAdsInfo: CustomAdsInfo? = null
)

/** An own-server ad: its picture and the page a click opens. */
data class CustomAdsInfo(val imageUrl: String? = null, val linkUrl: String? = null)
