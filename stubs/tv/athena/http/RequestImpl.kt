// Stand-in for the athena HTTP SDK's request (tv.athena.http, not served): URL, method, headers,
// form params, raw body or upload parts, the type its result is parsed into, and its call.
package tv.athena.http

import java.lang.reflect.Type
import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IProgressListener

class RequestImpl<T>(
    private val url: String,
    private val resultType: Type,
    private val method: String = "GET",
    private val headers: MutableMap<String, String>? = null,
    private val params: Map<String, String>? = null,
    private val body: Any? = null,
    private val multipartBodies: List<IMultipartBody>? = null,
    private val multipartType: String = "multipart/form-data",
    private val progressListener: IProgressListener? = null
) {
    private var call: Call? = null
    private var executed = false
    private var startTime = 0L

    fun getUrl(): String = url
    fun getResultType(): Type = resultType
    fun getMethod(): String = method
    fun getHeaders(): MutableMap<String, String>? = headers
    fun getHeader(name: String): String? = headers?.entries?.firstOrNull { it.key.equals(name, true) }?.value
    fun getParams(): Map<String, String>? = params
    fun getBody(): Any? = body
    fun getMultipartBodies(): List<IMultipartBody>? = multipartBodies
    fun getMultipartType(): String = multipartType
    fun getProgressListener(): IProgressListener? = progressListener
    fun getCall(): Call? = call
    fun setCall(call: Call) { this.call = call }
    fun isExecuted(): Boolean = executed
    fun setExecuted(executed: Boolean) { this.executed = executed }
    fun getStartTime(): Long = startTime
    fun setStartTime(startTime: Long) { this.startTime = startTime }

    override fun toString(): String = "RequestImpl($method $url)"
}
