/*
 * Fetches the activity notice for an app and marks a notice as read, each call handing its query
 * values to the IActivityApi service held by the base repository. Both requests carry the
 * encrypted device id, and the fetch also sends the build number as the client version.
 */
package ads.impl.base

import com.dorvarex.lanvivan.basesdk.http.BaseHttpRepository
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.home.repo.bean.ActivityNoticeBean
import com.dorvarex.lanvivan.utils.CommonUtils
import io.reactivex.Observable

object ActivityDataRepository : BaseHttpRepository<IActivityApi>() {

    override val productHost: String
        get() = "http://notice.example/"
    override val testHost: String
        get() = "http://notice-test.example/"

    fun getActivityNotice(appId: String): Observable<CommonModel<ActivityNoticeBean>> {
        val clientVer = CommonUtils.getBuildNumber()
        val hdid = CommonUtils.getEncHdid()
        // The client version is sent as a number, next to the app id and device id query
        // parameters.
        return service.getActivityNotice(appId, hdid, clientVer.toLong())
    }

    fun setActivityNoticeRead(id: String): Observable<CommonModel<Boolean>> {
        val hdid = CommonUtils.getEncHdid()
        return service.setActivityNoticeRead(id, hdid)
    }

}
