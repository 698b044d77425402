package ads.impl.base

import com.dorvarex.lanvivan.basesdk.http.BaseHttpRepository
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.utils.CommonUtils
import com.dorvarex.lanvivan.utils.RequestSigner
import io.reactivex.Observable

/**
 * The task events' reports (IRamadanTaskApi): each goes with the device's hdid and the sign of
 * act, hdid and type.
 */
class RemoteApi private constructor() : BaseHttpRepository<IRamadanTaskApi>() {

    override val productHost: String
        get() = "http://task.example/"
    override val testHost: String
        get() = "http://task-test.example/"

    fun reportEvent(act: String, type: String): Observable<CommonModel<Any>> {
        val hdid = CommonUtils.getEncHdid()
        return service.eventReport(act, hdid, type, RequestSigner.sign(mapOf("act" to act, "hdid" to hdid, "type" to type)))
    }

    companion object {
        @JvmField
        val service = RemoteApi()
    }
}
