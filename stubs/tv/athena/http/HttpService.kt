// Stand-in for the athena HTTP SDK's service settings (tv.athena.http, not served): what
// HttpManager builds its client from.
package tv.athena.http

import tv.athena.http.api.IDns
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor

class HttpService(
    private val connectTimeoutMillis: Long = 10_000,
    private val readTimeoutMillis: Long = 10_000,
    private val writeTimeoutMillis: Long = 10_000,
    private val dns: IDns? = null,
    private val retryCount: Int = 0,
    private val cacheEnabled: Boolean = false,
    private val cacheMaxAgeSeconds: Int = 60,
    private val logEnabled: Boolean = false,
    private val requestInterceptors: List<IRequestInterceptor> = emptyList(),
    private val responseInterceptors: List<IResponseInterceptor> = emptyList()
) {
    fun getConnectTimeout(): Long = connectTimeoutMillis
    fun getReadTimeout(): Long = readTimeoutMillis
    fun getWriteTimeout(): Long = writeTimeoutMillis
    fun getDns(): IDns? = dns
    fun getRetryCount(): Int = retryCount
    fun isCacheEnabled(): Boolean = cacheEnabled
    fun getCacheMaxAge(): Int = cacheMaxAgeSeconds
    fun isLogEnabled(): Boolean = logEnabled
    fun getRequestInterceptors(): List<IRequestInterceptor> = requestInterceptors
    fun getResponseInterceptors(): List<IResponseInterceptor> = responseInterceptors
}
