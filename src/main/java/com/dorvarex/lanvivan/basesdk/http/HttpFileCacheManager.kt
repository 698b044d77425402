/*
 * Keeps string data under string keys in one shared FileCache, stored in a fixed folder inside the
 * app's cache directory and created with a fixed key prefix. The single instance is created lazily
 * with double-checked locking. The no-argument accessor takes its context from BasicConfig, so
 * every caller shares the same store.
 */
package com.dorvarex.lanvivan.basesdk.http

import ads.impl.base.BasicConfig
import android.annotation.SuppressLint
import android.content.Context
import java.io.File

class HttpFileCacheManager(context: Context) {
    private val fileCache: FileCache

    fun put(key: String, data: String) {
        fileCache.put(key, data)
    }

    fun get(key: String): String? {
        return fileCache.get(key)
    }

    companion object {
        private const val FILE_ROOT_NAME = "http_data_caches"
        private const val KEY_PREFIX = "http_cache_prefix"
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: HttpFileCacheManager? = null
        /**
         * Only the context from the first call is used, and only to find the cache folder. Later
         * calls return the existing instance and ignore their argument.
         */
        fun getInstance(context: Context): HttpFileCacheManager {
            if (INSTANCE == null) {
                synchronized(HttpFileCacheManager::class.java) {
                    if (INSTANCE == null) {
                        // The null check is repeated inside the lock so that two threads that both
                        // saw null still build only one instance.
                        INSTANCE = HttpFileCacheManager(context)
                    }
                }
            }
            return INSTANCE!!
        }

        fun getInstance(): HttpFileCacheManager {
            val context: Context = BasicConfig.getInstance().appContext
            return getInstance(context)
        }
    }

    init {
        val rootFile = File(context.cacheDir, FILE_ROOT_NAME)
        fileCache = FileCache(rootFile, KEY_PREFIX)
    }
}
