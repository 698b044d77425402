/*
 * Resolves hostnames for OkHttp through GslbManager, keeps the results in an in-memory cache, and
 * uses the system resolver for IP literals or when GSLB returns nothing. lookup first checks
 * whether the name is a literal, then checks the cache age, then resolves the name and stores any
 * non-empty result. getIpsByHost turns GSLB's IPv4 strings into InetAddress objects bound to the
 * requested name.
 */
package ads.impl.base

import com.dorvarex.lanvivan.basesdk.utils.Logger
import okhttp3.Dns
import tv.athena.util.i
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

class GslbDns : Dns {
    /**
     * One timestamp covers the whole cache, so storing any host's result also keeps every other
     * cached host valid for another TIME_OUT.
     */
    private var lastLoopUpTime: Long = 0

    companion object {
        private const val TAG = "BaseDns"
        private const val DOWNLOAD_HOST = ""
        private const val DOWNLOAD_HOST_1 = ""

        //内存缓存过期时间，单位ms
        private const val TIME_OUT = 5 * 60 * 1000
        /**
         * The cache lives in the companion object, so all instances share it; it only ever stores
         * non-empty lists, keyed by hostname.
         */
        private val cache = ConcurrentHashMap<String, ArrayList<InetAddress>>()
    }

    override fun lookup(hostname: String?): List<InetAddress> {
        //判断hostname是否是ip，如果是ip则走系统lookup方法，域名走自己定制lookup方法
        if (isNotIP(hostname!!)) {
            val start = System.currentTimeMillis()
            var list: ArrayList<InetAddress>? = null
            if (isCacheValid()) {
                list = cache[hostname]
            }
            // A missing or empty list counts as a miss, so a host that resolved to nothing is
            // looked up again on each call.
            val cacheHit = list != null && list.isNotEmpty()
            if (!cacheHit) {
                list = arrayListOf()
                if (DOWNLOAD_HOST == hostname) {
                    list.addAll(lookupDownload(hostname))
                } else {
                    list.addAll(getIpsByHost(hostname))
                }
                if (list.isNotEmpty()) {
                    cache[hostname] = list
                    lastLoopUpTime = System.currentTimeMillis()
                }
            }
            // The list is empty here only when both resolution paths returned nothing, in which
            // case control falls through to the system resolver below.
            if (list!!.isNotEmpty()) {
                Logger.info(TAG, "[HTTP] lookup host cacheHit:$cacheHit cost:${System.currentTimeMillis() - start}ms addresses:$list")
                return list
            }
        } else {
            Logger.info(TAG, "No need use GSLB dns !")
        }
        return Dns.SYSTEM.lookup(hostname)
    }

    private fun lookupDownload(host: String): ArrayList<InetAddress> {
        val list: ArrayList<InetAddress> = arrayListOf()

        list.addAll(getIpsByHost(host))

        val result = getIpsByHost(DOWNLOAD_HOST)
        if (result.isNotEmpty()) {
            result.forEach { inetAddress ->
                val address = inetAddress.address
                // Takes the raw address bytes resolved for DOWNLOAD_HOST and attaches the
                // requested host name to each one.
                val inetAddr = InetAddress.getByAddress(host, address)
                list.add(inetAddr)
            }
        }
        return list
    }

    /**
     * 判断当前缓存是否有效
     */
    private fun isCacheValid(): Boolean {
        // Example with TIME_OUT at 300000 ms: a store at t=0 keeps the cache valid until t=300000,
        // and at t=300001 it counts as expired. lastLoopUpTime starts at 0, so before the first
        // store the cache reads as expired.
        val cost = System.currentTimeMillis() - lastLoopUpTime
        return if (cost > TIME_OUT) {
            Logger.info(TAG, "cache timeout!!!")
            false
        } else {
            true
        }
    }

    /**
     * 使用GSLB底层库解析方法
     */
    private fun getIpsByHost(host: String): List<InetAddress> {
        val list: ArrayList<InetAddress> = arrayListOf()

        GslbManager.getIpsByHost(host)?.let {
            if (!i.a(it.c)) {
                it.c.forEachIndexed { index, iPv4 ->
                    kotlin.runCatching {
                        list.add(InetAddress.getByAddress(host, parseIpv4(iPv4)))
                    }
                }
                if (list.isNotEmpty()) {
                    return list
                } else {
                    Logger.warn(TAG, "lookup host Success! But parseIpv4Address Error! Host: ${it.b} ErrorCode:${it.a}${it.c.toList()}")
                }
            } else {
                Logger.error(TAG, "lookup host:$host getIpsByHost is null !")
            }
        } ?: kotlin.run {
            Logger.error(TAG, "lookup host:$host getIpsByHost is null !")
        }
        // Reached when GSLB gives no result or no entry could be converted, so this method can
        // still return addresses from the system resolver.
        return Dns.SYSTEM.lookup(host)
    }

    /**
     * 判断host是否是正确的ip格式，如果是则不用解析，直接使用系统lookup
     * 如果不是ip则走dns解析
     * @param host
     * @return true：不是ip格式，应该走自己的lookup。false：是ip格式，应该走系统的lookup
     */
    private fun isNotIP(host: String): Boolean {
        //比如 127.0.0.1, 长度最小是7，最大是15
        if (host.length < 7 || host.length > 15 || "" == host) {
            // A dotted IPv4 literal is 7 to 15 characters long, so any other length is treated as
            // a name.
            return true
        }
        val chars: CharArray = host.toCharArray()
        return !chars.all { it == '.' || Character.isDigit(it) }
    }

    private fun parseIpv4(ipv4: String): ByteArray {
        val bytes = ByteArray(4)
        val split = ipv4.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in bytes.indices) {
            // toByte keeps the low eight bits, so "200" becomes -56, which InetAddress reads back
            // as 200.
            bytes[i] = split[i].toInt().toByte()
        }
        return bytes
    }
}
