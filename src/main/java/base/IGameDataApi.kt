package base

import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import com.dorvarex.lanvivan.home.repo.bean.GameBannerBean
import com.dorvarex.lanvivan.home.repo.bean.GameInfo
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The game data service: assists, game info, banners, share text and sensitivity presets. */
interface IGameDataApi {

    @GET("/game/assists")
    fun getGameAssists(@Query("gameId") gameId: String): Observable<CommonModel<List<GameAssistBean>>>

    @GET("/game/detail")
    fun getGameDetail(@Query("gameId") gameId: String, @Query("assistId") assistId: String): Observable<CommonModel<GameAssistBean>>

    @GET("/game/info")
    fun getGameInfo(@Query("gameId") gameId: String): Observable<CommonModel<GameInfo>>

    @GET("/game/share")
    fun getShareContent(): Observable<CommonModel<Map<String, String>>>

    @GET("/game/banners")
    fun getGameBanners(@Query("gameId") gameId: String): Observable<CommonModel<List<GameBannerBean>>>

    @GET("/game/sensitivity")
    fun getSensitivityData(): Observable<CommonModel<List<SensitivityBean>>>
}
