/*
 * Declares the Retrofit GET endpoints for activity notices, each returning an Observable of a
 * CommonModel-wrapped result.
 */
package ads.impl.base

import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.home.repo.bean.ActivityNoticeBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface IActivityApi {

    /**
     * The leading slash makes the path resolve against the host root, not against any path in the
     * base URL.
     */
    @GET("/notice/get")
    fun getActivityNotice(@Query("appId") appId: String,
                          @Query("hdid") hdid: String,
                          @Query("clientVer") clientVer: Long): Observable<CommonModel<ActivityNoticeBean>>


    /**
     * Marks the notice with this id as read for the device given by hdid.
     */
    @GET("/notice/read")
    fun setActivityNoticeRead(@Query("id") id: String,
                              @Query("hdid") hdid: String):
            Observable<CommonModel<Boolean>>

}
