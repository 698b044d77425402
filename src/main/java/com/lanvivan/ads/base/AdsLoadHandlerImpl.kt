package com.lanvivan.ads.base

import com.lanvivan.ads.model.AdsModel

/** A load handler that ignores every call; override the ones wanted. */
open class AdsLoadHandlerImpl : IAdsLoadHandler {
    override fun onLoadSuccess(adsModel: AdsModel) {}
    override fun onLoadFail(adsModel: AdsModel, error: Any?) {}
    override fun onClick(adsModel: AdsModel) {}
    override fun onDismiss(adsModel: AdsModel) {}
}
