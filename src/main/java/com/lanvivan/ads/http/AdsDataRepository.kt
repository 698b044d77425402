/*
 * Builds the ad-list request for this repository's service. It gathers the device hdid, build
 * number, language and country, and sanitizes the build number. It logs all four values and passes
 * them to IAdsApi with a fixed package name.
 */
package com.lanvivan.ads.http

import ads.impl.base.BasicConfig
import ads.impl.base.HiidoStatisticsImpl
import com.lanvivan.ads.model.ServeAdsData
import com.dorvarex.lanvivan.basesdk.http.BaseHttpRepository
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.basesdk.utils.Logger
import io.reactivex.Observable
import tv.athena.util.e
import tv.athena.util.w

/**
 * 获取广告数据
 *
 */
object AdsDataRepository : BaseHttpRepository<IAdsApi>() {

    override val productHost: String
        get() = "http://ads.example/"

    override val testHost: String
        get() = "http://ads-test.example/"

    fun getAdsListInfo(): Observable<CommonModel<List<ServeAdsData>>> {
        val hdid = HiidoStatisticsImpl.instance.hdid
        val context = BasicConfig.getInstance().appContext
        val buildnum = w.a(context).e()
        // A null build number, or one holding control or non-ASCII characters, becomes "0.0.0";
        // "1.2.3" passes unchanged.
        val targetBuildnum = if(!checkValueLegal(buildnum)) "0.0.0" else buildnum
        val lang = BasicConfig.getInstance().language
        val country = e.b()
        Logger.log("AdsDataRepository","getAdsListInfo hdid = $hdid,buildNum = $targetBuildnum,lang = $lang,country = $country")
        return service.getAdsListInfo(hdid,targetBuildnum.toString(),lang,country,"com.dorvarex.lanvivan.ff")
    }

    // 只允许可见 ASCII 字符和制表符
    private fun checkValueLegal(value: String?): Boolean {
        if(null == value ){
            return false
        }
        value.forEach {
            // isISOControl also matches 127–159, but 127 <= code already rejects DEL and every
            // non-ASCII char, so "1.0\t2" passes while "1.0é" fails.
            if((Character.isISOControl(it) && '\t' != it) || 127 <= it.toInt()){
                return false
            }
        }
        return true

    }
}
