package com.lanvivan.ads.http

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.evvara.lulubox.http.repo.HttpDataFetcher
import com.lanvivan.ads.AD_INFO_CACHE_KEY
import com.lanvivan.ads.model.AdsData
import io.reactivex.Observable

/**
 * The ad config from the ad server (AdsDataRepository), the last one kept under AD_INFO_CACHE_KEY;
 * getAdsInfoData takes a fetch strategy of com.evvara.lulubox.http.repo.
 */
object AdsApiService : HttpDataFetcher<CommonModel<ArrayList<AdsData>>>() {

    fun getAdsInfoData(strategy: Int): Observable<CommonModel<ArrayList<AdsData>>> = fetchData(strategy)

    override fun loadFromRemote(): Observable<CommonModel<ArrayList<AdsData>>> =
        AdsDataRepository.getAdsListInfo().map { CommonModel(it.code, it.status, it.message, it.data?.let { list -> ArrayList(list) }) }

    override fun fetchDataStringFromCache(): String? = MultiProcessSharedPref.getInstance().getString(AD_INFO_CACHE_KEY, "")

    override fun cacheDataString(data: String) {
        MultiProcessSharedPref.getInstance().putString(AD_INFO_CACHE_KEY, data)
    }
}
