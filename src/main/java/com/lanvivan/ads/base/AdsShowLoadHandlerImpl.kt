package com.lanvivan.ads.base

import com.lanvivan.ads.model.AdsModel

/** A load-and-show handler that ignores every call; override the ones wanted. */
open class AdsShowLoadHandlerImpl : AdsLoadHandlerImpl(), IAdsLoadShowHandler {
    override fun onShow(adsModel: AdsModel) {}
    override fun onShowFail(adsModel: AdsModel, error: Any?) {}
}
