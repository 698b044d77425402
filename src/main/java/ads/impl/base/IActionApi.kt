package ads.impl.base

import com.dorvarex.lanvivan.action.repo.bean.ActionInfoBean
import com.dorvarex.lanvivan.action.repo.bean.ShareSituation
import com.dorvarex.lanvivan.action.repo.bean.SignSituation
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The reward-task service: action info, signed share/sign-in reports and their records. */
interface IActionApi {

    @GET("/task/info")
    fun getActionInfo(@Query("type") type: String): Observable<CommonModel<ActionInfoBean>>

    @GET("/task/report")
    fun reportShare(@Query("act") act: String, @Query("type") type: String, @Query("zone") zone: Int,
                    @Query("sign") sign: String): Observable<CommonModel<String>>

    @GET("/task/report")
    fun reportSign(@Query("act") act: String, @Query("type") type: String, @Query("zone") zone: Int,
                   @Query("sign") sign: String): Observable<CommonModel<String>>

    @GET("/task/share")
    fun getShareSituation(@Query("act") act: String, @Query("zone") zone: Int): Observable<CommonModel<ShareSituation>>

    @GET("/task/sign")
    fun getSignRecord(@Query("act") act: String, @Query("zone") zone: Int): Observable<CommonModel<SignSituation>>
}
