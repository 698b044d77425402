/*
 * Base for Retrofit repositories. A subclass names its service interface as the type argument T
 * and supplies productHost and testHost, and construction builds the service of type T. The init
 * block runs inside the superclass constructor, so it reads the abstract hosts before any subclass
 * field is initialised; subclasses must return them from getters or constants, not stored
 * properties. Every client speaks only HTTP/1.1, resolves names through GslbDns, runs the header,
 * logging and connectivity interceptors in that order, and reports events to QcStatsEventListener.
 */
package com.dorvarex.lanvivan.basesdk.http

import ads.impl.base.BasicConfig
import ads.impl.base.GslbDns
import com.dorvarex.lanvivan.utils.ToastUtil
import ads.impl.base.Util
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import com.dorvarex.lanvivan.basesdk.R
import com.dorvarex.lanvivan.basesdk.utils.ClassUtils
import com.dorvarex.lanvivan.basesdk.utils.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.athena.util.m
import java.util.concurrent.TimeUnit

abstract class BaseHttpRepository<T : Any> {
    //http read超时
    private val DEFAULT_READ_TIMEOUT = 10000
    //http write超时
    private val DEFAULT_WRITE_TIMEOUT = 20000
    //http socket 超时
    private val DEFAULT_SOCKET_TIMEOUT = 20000
    /**
     * Offering only HTTP/1.1 means HTTP/2 is never negotiated.
     */
    private val DEFAULT_PROTOCOLS = Util.asList(arrayOf(Protocol.HTTP_1_1))

    companion object {
        private val TAG = BaseHttpRepository::class.java.simpleName

        // True only when BasicConfig is in the test environment and the default preference
        // "http_test_env" isn't false; a missing preference counts as true.
        fun isTestEnv(): Boolean {
            if (!BasicConfig.getInstance().isTestEnv) return false
            val isTestHttpEnv = PreferenceManager.getDefaultSharedPreferences(BasicConfig.getInstance().context).getBoolean("http_test_env", true)
            Logger.e(TAG, " isTestEnv opend = $isTestHttpEnv")
            return isTestHttpEnv
        }
    }

    /**
     * Assigned once by createService during construction, so it is ready before any subclass code
     * runs.
     */
    protected lateinit var service: T

    /**
     * Resolved on first access, which happens inside createService while the constructor is still
     * running.
     */
    private val serviceClassType: Class<T> by lazy {
        ClassUtils.getGenericClass(this) as Class<T>
    }

    init {
        // A non-null serverUrl overrides both hosts. For example, with serverUrl null and
        // isTestEnv() true, testHost is used.
        val baseUrl = BasicConfig.getInstance().serverUrl ?: if (isTestEnv()) testHost else productHost
        createService(baseUrl)
    }

    abstract val productHost: String

    abstract val testHost: String

    private fun createService(baseUrl: String) {
        service = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(createOkHttpClient()).build().create(serviceClassType)
    }

    private fun createOkHttpClient(): OkHttpClient {
        /** log拦截器 */
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // BODY logs headers and full bodies of every request and response, so it is used only in test builds.
        httpLoggingInterceptor.setLevel(if (BasicConfig.getInstance().isTestEnv) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        return OkHttpClient.Builder()
            .readTimeout(DEFAULT_READ_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .connectTimeout(DEFAULT_SOCKET_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .protocols(DEFAULT_PROTOCOLS)
            .dns(GslbDns())
            //header 拦截器
            .addInterceptor(BaseHeaderParamsInterceptor())
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(Interceptor { chain ->
                val context = BasicConfig.getInstance().context
                // A null context makes the !! throw here. When m.a returns false, the toast is
                // only posted and the request still proceeds, so the call succeeds or fails on its
                // own.
                if (!m.a(context!!)) {
                    // 无网络时在主线程弹出提示
                    Handler(Looper.getMainLooper()).post {
                        ToastUtil.show(R.string.feedback_no_network_tip)
                    }
                }
                val request = chain.request()
                chain.proceed(request)
            })
            .retryOnConnectionFailure(true)
            .eventListenerFactory(QcStatsEventListener.Factory())
            .build()
    }
}
