/*
 * Wraps an HTTP service of IActionApi for two actions, share and sign-in: it reads action info,
 * reports a share or sign-in for a zone, and reads each action's statistics for a zone. The report
 * calls first build a parameter map and pass it to RequestSigner.sign, then send the signed result
 * along with the plain values. The read calls send only the action id and the zone. Every method
 * returns the service's Observable as it is.
 */
package ads.impl.base

import com.dorvarex.lanvivan.action.repo.bean.ActionInfoBean
import com.dorvarex.lanvivan.action.repo.bean.ShareSituation
import com.dorvarex.lanvivan.action.repo.bean.SignSituation
import com.dorvarex.lanvivan.basesdk.http.BaseHttpRepository
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.utils.RequestSigner
import io.reactivex.Observable

object ActionDataRepository : BaseHttpRepository<IActionApi>() {


    override val productHost: String
        get() = "http://task.promo.example"

    override val testHost: String
        get() = "http://task-test.promo.example"

    /**
     * Sends the share action id as the type argument.
     */
    fun getActionInfo(): Observable<CommonModel<ActionInfoBean>> {
        return service.getActionInfo(type = ACTION_SHARE_ID)
    }

    /**
     * 上报分享
     */
    fun reportShare(zone: Int, type: String = "share"): Observable<CommonModel<String>> {
        //动作标识：cghd
        //分享：share
        val paramsMap = mapOf(
            "act" to ACTION_SHARE_ID,
            "zone" to zone.toString(),
            "type" to type,
            "hdid" to HiidoStatisticsImpl.instance.getHdid()
        )
        // The map holds four values including hdid, but only the signed result carries hdid to the
        // service, while act, type and zone also go as plain arguments.
        val signed = RequestSigner.sign(paramsMap)

        return service.reportShare(ACTION_SHARE_ID, type, zone, signed)
    }

    /**
     * 上报签到
     */
    fun reportSign(zone: Int, type: String = "signin"): Observable<CommonModel<String>> {
        // Same steps as reportShare, but with the sign-in action id and a default type of signin.
        val paramsMap = mapOf(
            "act" to ACTION_SIGN_ID,
            "zone" to zone.toString(),
            "type" to type,
            "hdid" to HiidoStatisticsImpl.instance.getHdid()
        )
        val signed = RequestSigner.sign(paramsMap)
        return service.reportSign(ACTION_SIGN_ID, type, zone, signed)
    }

    /**
     * 获取分享统计情况
     */
    fun getShareSituation(zone: Int): Observable<CommonModel<ShareSituation>> {
        // Reads the statistics for the share action only.
        return service.getShareSituation(ACTION_SHARE_ID, zone)
    }

    /**
     * 获取签到统计情况
     */
    fun getSignRecord(zone: Int): Observable<CommonModel<SignSituation>> {
        return service.getSignRecord(ACTION_SIGN_ID, zone)
    }


}
