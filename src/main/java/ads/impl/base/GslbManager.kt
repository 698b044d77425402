/*
 * Holds one lazily created HttpDnsService for the process. The first getIpsByHost call builds it
 * from the application context and the locale's country, then passes it the pre-resolve host list.
 * Every later query is forwarded to that service. When useGslb is false, every query returns null,
 * and GslbDns then falls back to the system resolver.
 */
package ads.impl.base

import android.content.Context
import com.yy.gslbsdk.DnsResultInfo
import com.yy.gslbsdk.HttpDnsService

/**
 * 这是GSLB封装manager
 */
object GslbManager {
    private const val TAG = "GslbManager"

    /* 是否使用gslb功能 */
    private var useGslb = true

    private const val ACCOUNT_ID = ""

    /* 全局单例 */
    private var httpDnsService: HttpDnsService? = null

    /**
     * getIpsByHost calls this on first use, so callers never have to initialize the service
     * themselves.
     */
    private fun init(context: Context) {
        httpDnsService = HttpDnsService.a(context,ACCOUNT_ID, null, null, context.resources.configuration.locale.country)
        httpDnsService!!.a(buildPreResolveHosts())
        httpDnsService!!.b(true)
    }

    /**
     * 预解析域名列表
     */
    private fun buildPreResolveHosts(): ArrayList<String> {
        // A new list is built on each call and passed in once from init, with the entries kept in
        // the order written, blank entries included.
        val domains = ArrayList<String>()
        domains.add("primary.example")
        domains.add("q-dynamic.primary.example")
        domains.add("")
        domains.add("")
        domains.add("api.primary.example")
        domains.add("")
        domains.add("")
        domains.add("iupdateplf.primary.example")
        domains.add("updateplftest.primary.example")
        domains.add("iapipubless.primary.example")
        domains.add("iapipublesstest.primary.example")
        domains.add("crash.primary.example")
        domains.add("inforeceiver.primary.example")
        domains.add("push.primary.example")
        domains.add("")
        domains.add("config.primary.example")
        domains.add("hdcrash.primary.example")
        domains.add("")
        domains.add("")
        domains.add("")
        domains.add("dynamic.primary.example")
        domains.add("q-api.primary.example")
        domains.add("developer.primary.example")
        domains.add("api-test.primary.example")
        domains.add("dynamic-test.primary.example")
        domains.add("dynamic-test.secondary.example")
        domains.add("dynamic.secondary.example")
        domains.add("api.secondary.example")
        domains.add("api-test.secondary.example")
        domains.add("task.secondary.example")
        domains.add("task-test.secondary.example")
        domains.add("adapi-test.secondary.example")
        domains.add("adapi.secondary.example")
        return domains
    }

    /**
     * 返回host的GSLB解析结果，服务未初始化时先初始化；未启用gslb时返回null
     */
    fun getIpsByHost(host: String): DnsResultInfo? {
        if (useGslb){
            if (httpDnsService == null) {
                // The service is created from the application context held by BasicConfig.
                init(BasicConfig.getInstance().appContext)
            }
            return httpDnsService!!.a(host)
        }
        return null
    }

    /**
     * 释放gslb的资源
     */
    fun release() {
        // This is a static call that leaves httpDnsService set, so a later getIpsByHost uses the
        // existing reference without running init again.
        HttpDnsService.b()
    }
}
