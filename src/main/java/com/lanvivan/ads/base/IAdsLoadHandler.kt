package com.lanvivan.ads.base

import com.lanvivan.ads.model.AdsModel

/**
 * ad load handler
 */
interface IAdsLoadHandler {

    fun onLoadStart(adsModel: AdsModel) {}

    fun onLoadSuccess(adsModel: AdsModel)

    fun onLoadFail(adsModel: AdsModel, error: Any? = null)

    /** The load did not end within the ad's time limit; the ad was dropped. */
    fun onLoadTimeout(adsModel: AdsModel) {}

    fun onClick(adsModel: AdsModel)

    fun onDismiss(adsModel: AdsModel)
}
