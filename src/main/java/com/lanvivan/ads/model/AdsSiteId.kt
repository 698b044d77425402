package com.lanvivan.ads.model

/**
 * The places in the app that show ads; siteId is the key of the site in the server's ad config.
 */
enum class AdsSiteId(val siteId: String) {
    Splash("splash"),
    BannerHomeBottom("banner_home_bottom"),
    Banner320_250HomeDialog("banner_320_250_home_dialog")
}
