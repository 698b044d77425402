// Stand-in for the athena HTTP SDK's API types (tv.athena.http.api, not served beside the vendored
// HttpManager): a response, the request/response interceptors, a DNS source, upload parts and
// upload progress.
package tv.athena.http.api

import java.io.IOException
import java.net.InetAddress
import tv.athena.http.RequestImpl
import tv.athena.http.ResponseImpl

interface IResponse<T> {
    fun getStatusCode(): Int
    /** The body parsed into the request's result type (the text itself for String), null without a body. */
    fun getResult(): T?
    fun getHeaders(): MutableMap<String, String>
}

interface IRequestInterceptor {
    /** false stops the request. */
    fun interceptRequest(request: RequestImpl<*>): Boolean
}

interface IResponseInterceptor {
    fun interceptResponse(request: RequestImpl<*>, response: ResponseImpl<*>?, costTime: Long, e: IOException?)
}

interface IDns {
    fun lookup(hostname: String): List<InetAddress>
}

interface IMultipartBody {
    fun getName(): String
    fun getFileName(): String
    fun getContentType(): String
    fun getContent(): ByteArray
}

interface IProgressListener {
    fun onProgress(written: Long, total: Long)
}
