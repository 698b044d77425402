// Stand-in for the GSLB HTTP DNS service (com.yy.gslbsdk, not served). Names are resolved by the
// system resolver; pre-resolved names are kept, and cached answers are used while cache use is on.
package com.yy.gslbsdk;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
    /** Error code of a name that could not be resolved. */
    public static final int RESULT_UNRESOLVED = 1;
    private static HttpDnsService instance;
    private final Map<String, DnsResultInfo> cache = new ConcurrentHashMap<>();
    private boolean useCache;

    private HttpDnsService() {
    }

    /** The service for this app (accountId, the two keys and the country are kept by the real SDK only). */
    public static synchronized HttpDnsService a(Context context, String accountId, Object devKey, Object devSecret, String country) {
        if (instance == null) {
            instance = new HttpDnsService();
        }
        return instance;
    }

    /** Resolves the given names ahead of use. */
    public void a(ArrayList<String> hosts) {
        for (String host : hosts) {
            if (host != null && !host.isEmpty()) {
                cache.put(host, resolve(host));
            }
        }
    }

    /** Whether cached answers may be returned. */
    public void b(boolean enabled) {
        useCache = enabled;
    }

    public DnsResultInfo a(String host) {
        DnsResultInfo cached = useCache ? cache.get(host) : null;
        if (cached != null && cached.a == 0) {
            return cached;
        }
        DnsResultInfo result = resolve(host);
        cache.put(host, result);
        return result;
    }

    /** Releases the service. */
    public static synchronized void b() {
        instance = null;
    }

    private static DnsResultInfo resolve(String host) {
        DnsResultInfo info = new DnsResultInfo();
        info.b = host;
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            info.a = RESULT_UNRESOLVED;
        }
        info.c = ips.toArray(new String[0]);
        return info;
    }
}
