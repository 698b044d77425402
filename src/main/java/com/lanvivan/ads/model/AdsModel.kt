package com.lanvivan.ads.model

/**
 * One ad request: the site it is shown at, and what the platform needs to show it (the host
 * ViewGroup for banners and native ads, null for full-screen ads). Used as a map key.
 */
data class AdsModel(val adsSiteId: AdsSiteId, val extra: Any?)
