package com.evvara.lulubox.http.repo

import io.reactivex.Observable

/**
 *
 * 1.只从网络获取，
 * 2.先读缓存，然后读网络，
 * 3.先网络失败，网络失败后读取缓存。
 * 4.只读缓存。
 */
interface IDataFetcher<R> {

    /**
     * This is the raw remote source. HttpDataFetcher adds validation, caching and cache fallback
     * on top of it.
     */
    fun loadFromRemote(): Observable<R>

    fun loadFromCache(): R?

    fun saveToCache(data: R)

    /**
     * cache or remote failure will throw exception when call onError function
     */
    fun fetchData(@IDataFetcher.DataFetchingStrategy strategy: Int): Observable<R>

    @kotlin.annotation.Retention
    annotation class DataFetchingStrategy
}
