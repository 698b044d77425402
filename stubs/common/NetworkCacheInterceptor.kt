// Stand-in for the athena HTTP SDK's network cache interceptor (not served): answers from the
// network may be cached for the given number of seconds.
package common

import okhttp3.Interceptor
import okhttp3.Response

class NetworkCacheInterceptor(private val maxAgeSeconds: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request()).newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$maxAgeSeconds")
            .build()
}
