// Stand-in for the athena HTTP SDK's DNS adapter (not served): OkHttp asks the service's DNS.
package common

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import tv.athena.http.api.IDns

class DnsAdapter(private val dns: IDns) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val found = dns.lookup(hostname)
        if (found.isEmpty()) throw UnknownHostException(hostname)
        return found
    }
}
