package tv.athena.http

import ads.impl.base.GfxConfigDataRepository
import backend.BackendServer
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.basesdk.http.QcStatsEventListener
import com.google.gson.reflect.TypeToken
import com.yy.hiidostatis.api.HiidoSDK
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import lanvivan.AppTestRunner
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import tv.athena.http.api.IProgressListener
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.callback.ICallback

/** The athena HTTP manager against the backend stand-in, and the HTTP call timings sent to Hiido. */
@RunWith(AppTestRunner::class)
class HttpManagerTest {

    companion object {
        private lateinit var server: String

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = BackendServer.start().url()
        }
    }

    private val type = object : TypeToken<CommonModel<String>>() {}.type
    private val seen = mutableListOf<String>()

    private fun init(stopAll: Boolean = false) {
        HttpManager.initHttpService(HttpService(retryCount = 1, cacheEnabled = true, logEnabled = true,
            requestInterceptors = listOf(object : IRequestInterceptor {
                override fun interceptRequest(request: RequestImpl<*>) = !stopAll
            }),
            responseInterceptors = listOf(object : IResponseInterceptor {
                override fun interceptResponse(request: RequestImpl<*>, response: ResponseImpl<*>?, costTime: Long, e: IOException?) {
                    seen.add("${response?.getStatusCode()} ${e?.javaClass?.simpleName}")
                }
            })))
    }

    @Test
    fun requestsRunThroughTheClientAndFailuresReachOnFail() {
        init()
        val progress = mutableListOf<Long>()
        val response = HttpManager.execute(RequestImpl<CommonModel<String>>(server + "gfx/config", type, "POST",
            body = "{\"a\":1}", progressListener = object : IProgressListener {
                override fun onProgress(written: Long, total: Long) { progress.add(written * 100 / total) }
            }))!!
        assertEquals(200, response.getStatusCode())
        assertTrue(response.getResult()!!.data!!.startsWith("[UserCustom DeviceProfile]"))
        assertEquals(100L, progress.last())
        assertEquals("200 null", seen[0])

        val failed = CountDownLatch(1)
        var failure: Throwable? = null
        HttpManager.enqueue(RequestImpl<CommonModel<String>>("http://127.0.0.1:1/none", type), object : ICallback<CommonModel<String>> {
            override fun onSuccess(response: IResponse<CommonModel<String>>) {}
            override fun onFail(request: RequestImpl<CommonModel<String>>, t: Throwable?) {
                failure = t
                failed.countDown()
            }
        })
        assertTrue(failed.await(10, TimeUnit.SECONDS))
        assertTrue(failure is IOException)
        assertEquals("null ConnectException", seen[1])

        init(stopAll = true)
        assertNull(HttpManager.execute(RequestImpl<CommonModel<String>>(server + "gfx/config", type)))
    }

    @Test
    fun repositoryCallTimingsAreReportedToHiido() {
        GfxConfigDataRepository.getInstance().fetchConfig()
        val stats = HiidoSDK.instance().events.last { it.topic == "luluboxtransqcstats" }.content
        assertTrue(stats, stats.contains("url=${server}gfx/config"))
        assertTrue(stats, stats.contains("rescode=200"))
        assertTrue(stats, stats.endsWith("exception="))

        // the first address can't be reached, the second answers: the call is reported once, as done
        val before = HiidoSDK.instance().events.count { it.topic == "luluboxtransqcstats" }
        val client = OkHttpClient.Builder().eventListenerFactory(QcStatsEventListener.Factory())
            .dns { listOf(InetAddress.getByName("::1"), InetAddress.getByName("127.0.0.1")) }.build()
        client.newCall(Request.Builder().url(server.replace("127.0.0.1", "backend.test") + "gfx/config").build())
            .execute().use { it.body()!!.string() }
        val reported = HiidoSDK.instance().events.filter { it.topic == "luluboxtransqcstats" }.drop(before)
        assertEquals(1, reported.size)
        assertTrue(reported[0].content, reported[0].content.endsWith("exception="))
    }
}
