package com.lanvivan.ads.http

import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.lanvivan.ads.model.ServeAdsData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The ad server's API: the ad config of every site for this device, build, language and country.
 */
interface IAdsApi {

    @GET("/ads/list")
    fun getAdsListInfo(@Query("hdid") hdid: String,
                       @Query("buildnum") buildnum: String,
                       @Query("lang") lang: String,
                       @Query("country") country: String,
                       @Query("pkg") pkg: String): Observable<CommonModel<List<ServeAdsData>>>
}
