package com.lanvivan.ads.base

import com.lanvivan.ads.model.AdsModel

/**
 * Maps an AdsModel to a type value of type T.
 */
interface IAdsTypeTransform<T> {
    /**
     * transform adsModel to type
     * @param adsModel the abstractAdsModel
     */
    fun transformType(adsModel: AdsModel): T
}
