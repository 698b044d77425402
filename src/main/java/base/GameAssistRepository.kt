package base

import ads.impl.base.BasicConfig
import ads.impl.base.GAME_ASSIST_CHECKED_ID_KEY
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import com.dorvarex.lanvivan.home.viewmodel.GameDetailViewModel
import com.dorvarex.lanvivan.utils.CommonUtils
import com.evvara.lulubox.http.repo.HttpDataFetcher
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import shared.AssistFeatureManager

/**
 * The game's assists, from the cache, the bundled asset or the backend (the message tells which),
 * with the user's own on/off choices laid over them.
 */
object GameAssistRepository : HttpDataFetcher<CommonModel<List<GameAssistBean>>>() {

    private const val CACHE_KEY = "GAME_ASSIST_DATA_CACHE_KEY"
    private const val CHECKED_KEY_PREFIX = "GAME_ASSIST_CHECKED_"

    fun loadGameAssists(strategy: Int): Observable<CommonModel<List<GameAssistBean>>> =
        fetchData(strategy).map { model ->
            model.data?.forEach { it.checked = MultiProcessSharedPref.getInstance().getBoolean(CHECKED_KEY_PREFIX + it.id, it.checked) }
            model
        }

    /** The switched-on assists' ids are kept as well (GAME_ASSIST_CHECKED_ID_KEY): the game's launch hands them on. */
    fun saveCheckedState(id: String, checked: Boolean) {
        MultiProcessSharedPref.getInstance().putBoolean(CHECKED_KEY_PREFIX + id, checked)
        MultiProcessSharedPref.getInstance().putString(GAME_ASSIST_CHECKED_ID_KEY, Gson().toJson(AssistFeatureManager.getActiveFeatures(null)))
    }

    override fun loadFromCache(): CommonModel<List<GameAssistBean>>? {
        var json = fetchDataStringFromCache()
        val fromAssets = json.isNullOrEmpty()
        if (fromAssets) {
            json = CommonUtils.readAssetFile(BasicConfig.getInstance().appContext, "default_game_assist_data.json")
        }
        val result: CommonModel<List<GameAssistBean>>? = try {
            Gson().fromJson(json, object : TypeToken<CommonModel<List<GameAssistBean>>>() {}.type)
        } catch (e: JsonSyntaxException) {
            null
        }
        result?.message = if (fromAssets) GameDetailViewModel.DATA_FROM_ASSETS else GameDetailViewModel.DATA_FROM_CACHE
        return result
    }

    override fun loadFromRemote(): Observable<CommonModel<List<GameAssistBean>>> =
        GameDataRepository.getGameAssists(GameDetailViewModel.FREEFIRE_ID).map {
            it.message = GameDetailViewModel.DATA_FROM_REMOTE
            it
        }

    override fun fetchDataStringFromCache(): String? = MultiProcessSharedPref.getInstance().getString(CACHE_KEY, "")

    override fun cacheDataString(data: String) {
        MultiProcessSharedPref.getInstance().putString(CACHE_KEY, data)
    }
}
