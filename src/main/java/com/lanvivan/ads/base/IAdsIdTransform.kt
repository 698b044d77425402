package com.lanvivan.ads.base

import com.lanvivan.ads.model.AdsModel

/**
 * Maps an AdsModel to an id of type T chosen by the implementer.
 */
interface IAdsIdTransform<T> {

    /**
     * transform adsModel to Id
     * @param adsModel the abstractAdsModel
     */
    fun transformId(adsModel: AdsModel): T

}
