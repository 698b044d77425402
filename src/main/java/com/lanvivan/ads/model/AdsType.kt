package com.lanvivan.ads.model

/**
 * How an ad is shown; adsShowType is its value in the server's ad config.
 */
enum class AdsType(val adsShowType: Int) {
    InsertScreenAds(1),
    Banner(2),
    Banner320_250(3),
    Native(4),
    NativeBanner(5)
}
