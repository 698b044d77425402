package base

import com.dorvarex.lanvivan.basesdk.http.BaseHttpRepository
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import com.dorvarex.lanvivan.home.repo.bean.GameBannerBean
import com.dorvarex.lanvivan.home.repo.bean.GameInfo
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import io.reactivex.Observable

/** The game data of the home (see IGameDataApi). */
object GameDataRepository : BaseHttpRepository<IGameDataApi>() {

    override val productHost: String
        get() = "http://api.primary.example/"
    override val testHost: String
        get() = "http://api-test.primary.example/"

    fun getGameAssists(gameId: String): Observable<CommonModel<List<GameAssistBean>>> = service.getGameAssists(gameId)

    fun getGameDetail(gameId: String, assistId: String): Observable<CommonModel<GameAssistBean>> = service.getGameDetail(gameId, assistId)

    fun getGameInfo(gameId: String): Observable<CommonModel<GameInfo>> = service.getGameInfo(gameId)

    fun getShareContent(): Observable<CommonModel<Map<String, String>>> = service.getShareContent()

    fun getGameBanners(gameId: String): Observable<CommonModel<List<GameBannerBean>>> = service.getGameBanners(gameId)

    fun getSensitivityData(): Observable<CommonModel<List<SensitivityBean>>> = service.getSensitivityData()
}
