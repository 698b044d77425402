/*
 * Supplies sensitivity presets to the HttpDataFetcher base from three sources: a shared-preference
 * cache, a bundled asset file or the remote repository. The cache path falls back to the asset
 * JSON when nothing is stored, parses it with Gson and sets the result's message to its source.
 * Callers can therefore tell DATA_FROM_CACHE, DATA_FROM_ASSETS and DATA_FROM_REMOTE apart.
 * cacheDataString stores raw JSON under a single preference key, and fetchDataStringFromCache
 * reads it back.
 */
package ads.impl.base

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import com.dorvarex.lanvivan.utils.CommonUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import base.GameDataRepository
import com.evvara.lulubox.http.repo.HttpDataFetcher
import io.reactivex.Observable

object SensitivityFetcher : HttpDataFetcher<CommonModel<List<SensitivityBean>>>() {

    private const val TAG = "SensitivityFetcher"

    override fun loadFromCache(): CommonModel<List<SensitivityBean>>? {
        var resultJson = fetchDataStringFromCache()
        Logger.info(TAG, "fetchDataFromCacheInner resultJson = $resultJson")
        var fromAssets = false
        // Stored JSON that is null or empty both fall back to the bundled asset.
        if (resultJson.isNullOrEmpty()) {
            resultJson = loadDefaultData()
            fromAssets = true
        }

        if (!resultJson.isNullOrEmpty()) {
            // The TypeToken keeps the generic list type, so Gson builds SensitivityBean items
            // instead of untyped maps.
            val entityType1 = object : TypeToken<CommonModel<List<SensitivityBean>>>() {}.type
            var result: CommonModel<List<SensitivityBean>>? = null
            try {
                result = Gson().fromJson(resultJson, entityType1) as CommonModel<List<SensitivityBean>>
            } catch (e: JsonSyntaxException) {
                Logger.e(TAG, " resultJson to gson error, resultJson = $resultJson")
                e.printStackTrace()
            }
            if (fromAssets) {
                result?.message = "DATA_FROM_ASSETS"
            } else {
                result?.message = "DATA_FROM_CACHE"
            }
            return result
        }
        // Reached only when the asset file is also missing or empty.
        return null
    }

    override fun loadFromRemote(): Observable<CommonModel<List<SensitivityBean>>> =
            GameDataRepository.getSensitivityData().map {
                // Every remote response is tagged before it reaches subscribers.
                it.message = "DATA_FROM_REMOTE"
                it
            }

    override fun fetchDataStringFromCache(): String? {
        // Shares its key with cacheDataString, so loadFromCache parses whatever was cached last.
        return MultiProcessSharedPref.getInstance().getString("SENSITIVITY_DATA_CACHE_KEY", "")
    }

    override fun cacheDataString(data: String) {
        MultiProcessSharedPref.getInstance().putString("SENSITIVITY_DATA_CACHE_KEY", data)
    }

    private fun loadDefaultData(): String? {
        return CommonUtils.readAssetFile(BasicConfig.getInstance().getAppContext(), "default_sensitivity_data.json")
    }
}
