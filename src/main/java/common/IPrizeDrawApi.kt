package common

import com.dorvarex.lanvivan.action.repo.bean.DrawCountBean
import com.dorvarex.lanvivan.action.repo.bean.DrawPrizeResult
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The prize center service: the draws left in a prize center, and a draw for an action's prize center. */
interface IPrizeDrawApi {

    @GET("/prize/count")
    fun getDrawCount(@Query("prizeId") prizeId: String): Observable<CommonModel<DrawCountBean>>

    @GET("/prize/draw")
    fun drawPrize(@Query("act") act: String): Observable<CommonModel<DrawPrizeResult>>
}
