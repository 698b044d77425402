/*
 * Turns an HttpService configuration into one shared OkHttp client, then converts each RequestImpl
 * into an OkHttp call that runs either on the calling thread or on OkHttp's dispatcher. Request
 * interceptors run first and can stop a request. Each response, or failure, is wrapped in a
 * ResponseImpl and passed to the response interceptors with the time elapsed since the request
 * started. initHttpService must run before any request, because both lateinit fields are read on
 * every call.
 */
package tv.athena.http

import android.util.Log
import common.CacheInterceptor
import common.DnsAdapter
import common.NetworkCacheInterceptor
import common.RetryInterceptor
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import com.dorvarex.lanvivan.basesdk.utils.Logger
import tv.athena.util.AppContextHolder
import tv.athena.util.StorageUtils

/**
 * Builds the OkHttp client from the [HttpService] settings and runs requests
 * through the configured request and response interceptors.
 */
object HttpManager {

    val TAG = "HttpManager"

    /**
     * Reading this before initOkHttp has run throws UninitializedPropertyAccessException.
     */
    lateinit var mOkHttpClient: OkHttpClient

    lateinit var mHttpService: HttpService

    /**
     * Fallback media types that getRequestBody uses only when the request has no Content-Type
     * header.
     */
    val TEXT = MediaType.parse("text/plain; charset=utf-8")
    val STREAM = MediaType.parse("application/octet-stream")
    val JSON = MediaType.parse("application/json; charset=utf-8")

    /**
     * Calling this again replaces the client with a new one built from the new settings.
     */
    fun initHttpService(httpService: HttpService) {
        this.mHttpService = httpService
        initOkHttp()
    }

    /**
     * Reads mHttpService, so the field must already be set. All three timeouts are taken as
     * milliseconds.
     */
    fun initOkHttp() {
        val builder = OkHttpClient.Builder()
        builder.followRedirects(true)
        builder.retryOnConnectionFailure(true)
        builder.connectTimeout(mHttpService.getConnectTimeout(), TimeUnit.MILLISECONDS)
        builder.readTimeout(mHttpService.getReadTimeout(), TimeUnit.MILLISECONDS)
        builder.writeTimeout(mHttpService.getWriteTimeout(), TimeUnit.MILLISECONDS)

        mHttpService.getDns()?.let { iDns ->
            builder.dns(DnsAdapter(iDns))
        }

        // A retry count of zero or less adds no retry interceptor.
        if (mHttpService.getRetryCount() > 0) {
            builder.addInterceptor(RetryInterceptor(mHttpService.getRetryCount()))
        }

        if (mHttpService.isCacheEnabled()) {
            Log.d(TAG, "network cache filePath ${StorageUtils.getCacheDir(AppContextHolder.getContext())}")
            // The response cache lives in a "network" subfolder and is capped at 10 * 1024 * 1024
            // = 10485760 bytes. The network-level and application-level cache interceptors get the
            // same max age.
            val cacheDir = File(StorageUtils.getCacheDir(AppContextHolder.getContext()).toString(), "network")
            val cache = Cache(cacheDir, 10 * 1024 * 1024L)
            builder.cache(cache)
            builder.addNetworkInterceptor(NetworkCacheInterceptor(mHttpService.getCacheMaxAge()))
            builder.addInterceptor(CacheInterceptor(mHttpService.getCacheMaxAge()))
        }

        if (mHttpService.isLogEnabled()) {
            val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
                Logger.info("HttpLog", " $it")
            })
            // BASIC logs only the request line and the response code and timing, with no headers
            // or bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
            builder.addInterceptor(loggingInterceptor)
        }

        mOkHttpClient = builder.build()
    }

    /**
     * Blocks the calling thread. Returns null when an interceptor stops the request or when the
     * call throws. Unlike enqueue, it returns non-2xx responses as normal results. When the call
     * throws, the response interceptors are not called.
     */
    fun <T> execute(request: RequestImpl<T>): IResponse<T>? {
        // 拦截器处理
        if (!onRequestIntercept(request)) {
            return null
        }

        val call = buildOkHttpCall(request)
        request.setCall(call)
        return try {
            parseResponse(request, request.getCall()?.execute())
        } catch (e: Exception) {
            Logger.error(TAG, "execute onResponse()->  :HTTP ERROR  ", e)
            null
        }
    }

    /**
     * Callbacks run on OkHttp's background threads. If an interceptor stops the request, onFail is
     * called and no network call is made.
     */
    fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {
        //对请求的拦截器处理
        if (!onRequestIntercept(requestImpl)) {
            callback.onFail(requestImpl, Exception("requestInterceptors make this request stop "))
            return
        }

        //使用okHttp的call接口，完成http请求
        val call = buildOkHttpCall(requestImpl)
        requestImpl.setCall(call)
        requestImpl.getCall()?.enqueue(object : Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                Log.w(TAG, "onFailure =  $requestImpl Error  = ${e?.message}")
                // Response interceptors get a null response and the IOException here.
                onResponseIntercept(requestImpl, null, e)
                callback.onFail(requestImpl, e)
            }

            override fun onResponse(call: Call?, response: Response?) {
                val responseImpl = parseResponse(requestImpl, response)
                Log.i(TAG, "onResponse = $responseImpl")
                // parseResponse has already run the response interceptors, so they see every
                // status. Only 200..299 counts as success: for example, a 304 reaches onFail as
                // "HTTP ERROR CODE 304".
                if (responseImpl.getStatusCode() in 200..299) {
                    callback.onSuccess(responseImpl)
                } else {
                    callback.onFail(requestImpl, Exception("HTTP ERROR CODE ${responseImpl.getStatusCode()}"))
                }
            }

        })
    }


    /**
     * With a null response, the status code and body keep ResponseImpl's defaults, but the
     * interceptors still run. The body is passed on unread.
     */
    private fun <T> parseResponse(request: RequestImpl<T>, response: Response?): ResponseImpl<T> {
        val responseImpl = ResponseImpl<T>(request.getResultType())
        response?.let {
            responseImpl.setStatusCode(it.code())
            responseImpl.setResponseBody(it.body())

            // only the first value of each header is kept
            it.headers()?.let { headers ->
                headers.toMultimap()?.let { map ->
                    map.entries.forEach { entry ->
                        responseImpl.getHeaders()[entry.key] = (entry.value)[0]
                    }
                }
            }
        }

        onResponseIntercept(request, responseImpl, null)

        return responseImpl
    }


    /**
     * Stops at the first interceptor that returns false. When that happens, the later interceptors
     * never run and neither the executed flag nor the start time is set.
     */
    private fun <T> onRequestIntercept(request: RequestImpl<T>): Boolean {
        mHttpService.getRequestInterceptors().forEach {
            if (!it.interceptRequest(request)) {
                return false
            }
        }
        request.setExecuted(true)
        // This start time is the base for the elapsed time that onResponseIntercept reports.
        request.setStartTime(System.currentTimeMillis())
        Log.i(TAG, "Request = $request ")
        return true
    }

    private fun <T> onResponseIntercept(request: RequestImpl<T>, response: ResponseImpl<*>?, e: IOException?) {

        mHttpService.getResponseInterceptors().forEach {
            // Elapsed time is now minus start: for example, a start of 1000 and a now of 1250
            // gives 250 ms.
            it.interceptResponse(request, response, System.currentTimeMillis() - request.getStartTime(), e)
        }
    }

    private fun <T> buildOkHttpCall(request: RequestImpl<T>): Call {
        val builder = Request.Builder()
        builder.url(request.getUrl())
        request.getHeaders()?.let { map ->
            map.entries.mapNotNull {
                // addHeader appends rather than replaces, so the map's entries are added alongside
                // each other. The mapNotNull result is discarded; it is used only to iterate.
                builder.addHeader(it.key, it.value)
            }
        }
        // OkHttp's method() throws if a GET has a body or a POST has none. A request with no body
        // source therefore fails here for POST.
        builder.method(request.getMethod(), buildRequestBody(request))
        return mOkHttpClient.newCall(builder.build())
    }


    private fun <T> buildRequestBody(request: RequestImpl<T>): RequestBody? {
        val body = when {
            // Multipart wins over params, and params win over the raw body. When multipart is
            // used, the params are still sent as extra form fields.
            request.getMultipartBodies() != null -> getMultiBody(request)
            request.getParams() != null -> getFormBody(request)
            request.getBody() != null -> getRequestBody(request)
            else -> null
        }

        // The progress wrapper is applied only when both a listener and a body exist.
        return if (request.getProgressListener() != null && body != null) {
            ProgressRequestBody(body, request.getProgressListener()!!)
        } else {
            body
        }
    }

    private fun getFormBody(request: RequestImpl<*>): RequestBody {
        val builder = FormBody.Builder()
        request.getParams()?.entries?.forEach {
            builder.add(it.key, it.value)
        }
        return builder.build()
    }

    private fun getMultiBody(request: RequestImpl<*>): RequestBody {
        val builder = MultipartBody.Builder()
        // An unparseable multipart type leaves the builder's default type, which is
        // multipart/mixed.
        MediaType.parse(request.getMultipartType())?.let {
            builder.setType(it)
        }

        request.getMultipartBodies()?.forEach {
            builder.addFormDataPart(it.getName(), it.getFileName(), RequestBody.create(MediaType.parse(it.getContentType()), it.getContent()))
        }

        request.getParams()?.entries?.forEach {
            builder.addFormDataPart(it.key, it.value)
        }

        return builder.build()
    }

    private fun getRequestBody(request: RequestImpl<*>): RequestBody {
        val body = request.getBody()

        // A Content-Type header overrides the default media type for every body kind except a
        // ready-made RequestBody.
        val contentType = request.getHeader("Content-Type")
        val mediaType = if (contentType != null) {
            MediaType.parse(contentType)
        } else {
            null
        }
        // A String counts as JSON if it parses as an object or an array. For example, "{\"a\":1}"
        // is sent as application/json, while "hello" is sent as text/plain. Unknown body types use
        // toString() and may end up with no media type when no header is set.
        return when (body) {
            is String -> {
                if (isJson(body)) {
                    RequestBody.create(mediaType ?: JSON, body.toString())
                } else {
                    RequestBody.create(mediaType ?: TEXT, body)
                }

            }
            is ByteString -> RequestBody.create(mediaType ?: STREAM, body)
            is File -> RequestBody.create(mediaType ?: STREAM, body)
            is ByteArray -> RequestBody.create(mediaType ?: STREAM, body)
            is JSONObject, is JSONArray -> RequestBody.create(mediaType ?: JSON, body.toString())
            is RequestBody -> body
            else -> RequestBody.create(mediaType, body.toString())
        }
    }

    /**
     * A bare number or a quoted string parses as neither an object nor an array, so it returns
     * false.
     */
    private fun isJson(str: String): Boolean {
        var result = true
        try {
            JSONObject(str)
        } catch (e: Exception) {
            try {
                JSONArray(str)
            } catch (e: Exception) {
                result = false
            }
        }
        return result
    }
}
