/*
 * Serves data of type R by a numeric strategy, combining a subclass's remote Observable with a
 * string cache that the subclass stores and reads. Remote results are checked, saved to cache as
 * Gson JSON, and on any error replaced by the cached value. Cached strings are parsed back with
 * the generic type found from this instance.
 */
package com.evvara.lulubox.http.repo

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.basesdk.utils.TypeUtils
import io.reactivex.Observable

abstract class HttpDataFetcher<R> : IDataFetcher<R> {
    private val TAG = "HttpDataFetcher"

    /**
     * cache or remote failure will throw exception when call onError function
     */
    override fun fetchData(@IDataFetcher.DataFetchingStrategy strategy: Int): Observable<R> {
        return when (strategy) {
            // Uses the raw remote stream, so nothing is checked or saved to cache on this path.
            ONLY_REMOTE -> loadFromRemote()
            // concat subscribes to remote only after the cache stream completes, so a cached
            // value, if any, comes first.
            USE_CAHCE_THEN_REMOTE -> Observable.concat(cacheDataObservable, remoteDataObservable())
            ONLY_CACHE -> cacheDataObservable
            REMOTE_THEN_CACHE -> remoteDataObservable()
            else -> throw IllegalArgumentException("strategy = $strategy is not supported data fetching strategy！！")
        }
    }

    protected abstract fun cacheDataString(data: String)

    // Emits the cached value if there is one, then completes
    private val cacheDataObservable: Observable<R> by
        lazy { Observable.create<R> { emitter -> loadFromCache()?.let { emitter.onNext(it) }; emitter.onComplete() } }

    /**
     * return the cached string or null if not exist
     */
    protected abstract fun fetchDataStringFromCache(): String?

    override fun loadFromCache(): R? {
        var cacheResult: R? = null

        val resultJson = fetchDataStringFromCache()
        // A null or empty string means no cache; a parse failure is logged and also yields null.
        if (!resultJson.isNullOrEmpty()) {
            val type = TypeUtils.getGenericType(this)
            try {
                cacheResult = Gson().fromJson<R>(resultJson, type)
            } catch (e: JsonSyntaxException) {
                Logger.e(TAG, " resultJson to gson error, resultJson = $resultJson")
                e.printStackTrace()
            }
        }

        return cacheResult
    }

    /**
     * save data to cache
     */
    override fun saveToCache(data: R) {
        // If serializing fails, an empty string is stored, which loadFromCache later treats as no
        // cache.
        val resultJson: String = try {
            Gson().toJson(data)
        } catch (e: Exception) {
            Logger.e(TAG, " resultJson to json error, data = $data")
            e.printStackTrace()
            ""
        }

        cacheDataString(resultJson)
    }

    private fun remoteDataObservable(): Observable<R> {
        return loadFromRemote()
            .map {
                // A CommonModel with null data becomes an error, so it is not cached and the cache
                // fallback below applies.
                if (it is CommonModel<*>) {
                    if (it.data == null) {
                        throw IllegalArgumentException("http error code = ${it.code}, http error meg = ${it.message}")
                    }
                }
                it
            }
            .doOnNext { saveToCache(it) }
            .onErrorReturn {
                    // With no usable cache, the stream fails with "cache is null" instead of the
                    // remote error.
                    loadFromCache() ?: throw IllegalArgumentException("cache is null")
            }
    }
}
