package com.lanvivan.ads.base

import android.app.Application
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo

/**
 * Per-platform adapter contract. loadAds takes a plain Context, while showAds and loadShowAds take
 * a LifecycleOwner, so anything shown can be tied to a screen's lifecycle.
 */
interface IAdsAdapter {

    /**
     * @param application app
     */
    fun init(application: Application)

    /**
     * @param context activity or lifecycle_owner
     * @param adsModel ad info
     * @param basicAdsInfo ad AdInfo
     * @param adsLoadHandler ad load call back
     */
    fun loadAds(context: Context, adsModel: AdsModel, adsLoadHandler: IAdsLoadHandler, basicAdsInfo: BasicAdsInfo)

    /**
     * @param lifecycleOwner activity or lifecycle_owner
     * @param adsModel ad_info
     * @param basicAdsInfo ad AdInfo
     * @param adsShowHandler ad show handler
     */
    fun showAds(lifecycleOwner: LifecycleOwner, adsModel: AdsModel, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo)

    /**
     * @param lifecycleOwner activity or lifecycle_owner
     * @param adsModel ad info
     * @param adsLoadShowHandler ad show handler
     * @param basicAdsInfo ad AdInfo
     */
    fun loadShowAds(lifecycleOwner: LifecycleOwner, adsModel: AdsModel, adsLoadShowHandler: IAdsLoadShowHandler, basicAdsInfo: BasicAdsInfo)

}
