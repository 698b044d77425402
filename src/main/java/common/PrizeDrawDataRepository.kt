package common

import com.dorvarex.lanvivan.action.repo.bean.DrawCountBean
import com.dorvarex.lanvivan.action.repo.bean.DrawPrizeResult
import com.dorvarex.lanvivan.basesdk.http.BaseHttpRepository
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import io.reactivex.Observable

/** The prize draws of the reward actions (sign-in, share), on the same task servers as ActionDataRepository. */
object PrizeDrawDataRepository : BaseHttpRepository<IPrizeDrawApi>() {

    override val productHost: String
        get() = "http://task.promo.example"

    override val testHost: String
        get() = "http://task-test.promo.example"

    /** The draws left in the prize center prizeId (e.g. PRIZE_SIGN_ID). */
    fun getDrawCount(prizeId: String): Observable<CommonModel<DrawCountBean>> {
        return service.getDrawCount(prizeId)
    }

    /** Draws once in the prize center of the action act (e.g. ACTION_SIGN_ID); the server picks the award. */
    fun drawPrize(act: String): Observable<CommonModel<DrawPrizeResult>> {
        return service.drawPrize(act)
    }
}
