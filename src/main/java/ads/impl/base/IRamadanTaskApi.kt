/*
 * Retrofit endpoint reporting an event with four query parameters; the reply arrives as an RxJava
 * Observable of CommonModel.
 */
package ads.impl.base

import com.dorvarex.lanvivan.basesdk.http.CommonModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface IRamadanTaskApi {

    @GET("/userinfo/eventReport.do")
    fun eventReport(
            @Query("act") act: String,
            @Query("hdid") hdid: String,
            @Query("type") type: String,
            @Query("sign") sign: String
    ): Observable<CommonModel<Any>>

}
