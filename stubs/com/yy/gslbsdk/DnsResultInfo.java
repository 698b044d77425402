// Stand-in for the GSLB HTTP DNS SDK's result (com.yy.gslbsdk, not served): a = error code
// (0 resolved), b = the host asked for, c = its IPv4 addresses.
package com.yy.gslbsdk;

public class DnsResultInfo {
    public int a;
    public String b;
    public String[] c = new String[0];
}
