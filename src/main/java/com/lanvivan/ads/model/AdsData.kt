package com.lanvivan.ads.model

/**
 * The server's ad config of one site: the ads that may be shown there, in the order to try them.
 */
data class AdsData(val siteId: String = "", val adsInfoList: List<BasicAdsInfo>? = null)

/** The name the ad server's list API gives the same record. */
typealias ServeAdsData = AdsData
