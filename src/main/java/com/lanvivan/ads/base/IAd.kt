package com.lanvivan.ads.base

import com.lanvivan.ads.model.AdsModel

/** One platform ad object: loads, shows into adsModel.extra or full screen, and is destroyed. */
interface IAd {

    fun loadAd(adsLoadHandler: IAdsLoadHandler)

    fun showAd(adsModel: AdsModel, adsShowHandler: IAdsLoadShowHandler)

    fun destroyAd()
}
