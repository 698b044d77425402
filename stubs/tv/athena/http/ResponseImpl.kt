// Stand-in for the athena HTTP SDK's response (tv.athena.http, not served): status, first header
// values, and the body read once and parsed (Gson) into the request's result type.
package tv.athena.http

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.ResponseBody
import tv.athena.http.api.IResponse

class ResponseImpl<T>(private val resultType: Type) : IResponse<T> {
    private var statusCode = 0
    private var bodyText: String? = null
    private val headers = HashMap<String, String>()

    fun setStatusCode(code: Int) { statusCode = code }

    fun setResponseBody(body: ResponseBody?) {
        bodyText = body?.use { it.string() }
    }

    override fun getStatusCode(): Int = statusCode

    override fun getHeaders(): MutableMap<String, String> = headers

    @Suppress("UNCHECKED_CAST")
    override fun getResult(): T? {
        val text = bodyText ?: return null
        return if (resultType == String::class.java) text as T else Gson().fromJson<T>(text, resultType)
    }

    override fun toString(): String = "ResponseImpl(status=$statusCode)"
}
