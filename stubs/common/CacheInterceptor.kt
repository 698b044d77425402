// Stand-in for the athena HTTP SDK's offline cache interceptor (not served): without a network,
// requests are answered from the cache, accepting entries up to the given age in seconds.
package common

import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.util.AppContextHolder
import tv.athena.util.m

class CacheInterceptor(private val maxStaleSeconds: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val context = AppContextHolder.getContext()
        if (context != null && !m.a(context)) {
            val cacheControl = CacheControl.Builder().onlyIfCached().maxStale(maxStaleSeconds, TimeUnit.SECONDS).build()
            return chain.proceed(chain.request().newBuilder().cacheControl(cacheControl).build())
        }
        return chain.proceed(chain.request())
    }
}
