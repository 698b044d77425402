package com.lanvivan.ads.base

import android.content.Context
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo

/** A platform's ad objects of type T, one per AdsModel. */
interface IAdsApi<T> {

    fun onDestroy(adsModel: AdsModel)

    fun getLoadedAds(adsModel: AdsModel): T?

    fun loadAds(context: Context, adsModel: AdsModel, adsLoadHandler: IAdsLoadHandler, basicInfo: BasicAdsInfo): T?

    fun showAds(adsModel: AdsModel, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo)

    fun loadShowAds(context: Context, adsModel: AdsModel, adsLoadShowHandler: IAdsLoadShowHandler, basicInfo: BasicAdsInfo): T?
}
