package com.lanvivan.ads

/** The ad actions reported to Hiido (key1 of event 11002). */
enum class HiidoAdAction(val adaction: Int) {
    AD_SHOW(1),
    AD_CLICK(2)
}
