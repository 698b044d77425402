/*
 * Loads the ad-site list on an io thread, stores it through AdsControl and publishes it in
 * adsDataList on the main thread, then serves per-site lookups from that latest value. The lookup
 * methods return null until a call to initAdsInfoData has succeeded. The pending request is held
 * in compositeDisposable so that onCleared can drop it.
 */
package com.lanvivan.ads.http

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import ads.impl.base.AdsControl
import com.lanvivan.ads.model.AdsData
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.basesdk.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 广告数据
 *
 */
class AdsInfoViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private val TAG = AdsInfoViewModel::class.java.simpleName
    }

    val mainApplication = application

    val adsDataList = MutableLiveData<ArrayList<AdsData>>()

    private val compositeDisposable = CompositeDisposable()

    fun initAdsInfoData() {
        // observeOn the main thread is required because the handlers call setValue, which must run
        // on the main thread.
        compositeDisposable.add(AdsApiService.getAdsInfoData(2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            Consumer<CommonModel<ArrayList<AdsData>>> {
                handleAdsInfoResponse(it)
            },
            Consumer<Throwable> {
                handleAdsInfoError(it)
            }))
    }

    private fun handleAdsInfoResponse(it: CommonModel<ArrayList<AdsData>>) {
        Logger.log(TAG, "getAdsInfoData data = $it")
        // A non-zero code is ignored entirely: nothing is saved, adsDataList keeps its old value
        // and preLoadAds is not called.
        if (0 == it.code) {
            AdsControl.saveAdSiteShow(it.data)
            adsDataList.setValue(it.data)
            preLoadAds()
        }
    }

    private fun handleAdsInfoError(it: Throwable) {
        Logger.log(TAG, "getAdsInfoData error = $it")
        preLoadAds()
    }

    private fun preLoadAds() {
    }

    // 服务器在线广告数据
    fun getAdsInfoItem(adsModel: AdsModel): AdsData? {
        // Every entry with the model's siteId is kept, but only the first is returned, so any
        // duplicates after it are never seen.
        val adsDataListX = adsDataList.value?.filter { it.siteId == adsModel.adsSiteId.siteId }
        return if (adsDataListX == null || adsDataListX.isEmpty()) null else adsDataListX[0]
    }

    // 服务器自定义广告数据
    fun getCustomAdsInfo(adsModel: AdsModel): BasicAdsInfo? {
        val customAdsInfoList = getAdsInfoItem(adsModel)?.adsInfoList?.filter { it.adPlatType == "platform" }
        return if (customAdsInfoList == null || customAdsInfoList.isEmpty()) null else customAdsInfoList[0]
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
