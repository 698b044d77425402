// Stand-in for the Hiido analytics SDK: the app's basic arguments (app key, app id, source, version).
package com.yy.hiidostatis.api;

public class h {
    private String appKey;
    private String appId;
    private String from;
    private String version;

    public void b(String appKey) {
        this.appKey = appKey;
    }

    public void a(String appId) {
        this.appId = appId;
    }

    public void c(String from) {
        this.from = from;
    }

    public void d(String version) {
        this.version = version;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getFrom() {
        return from;
    }
}
