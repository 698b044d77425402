// Stand-in for the AppsFlyer attribution SDK (com.appsflyer, an ad attribution service not rebuilt
// here): keeps its settings and records the events it is sent, in memory. No attribution ever
// arrives (the listener is not called), as for an organic install without the service.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private String devKey;
    private String customerUserId;
    private String appVersion;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    /** The app's own id of the user. */
    public void g(String userId) {
        customerUserId = userId;
    }

    /** The app's version. */
    public void a(String version) {
        appVersion = version;
    }

    /** Debug logging. */
    public void d(boolean enabled) {
    }

    /** Collection of the Android id. */
    public void f(boolean enabled) {
    }

    /** Collection of the IMEI. */
    public void e(boolean enabled) {
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
    }

    /** Starts tracking the app's sessions. */
    public void a(Application application) {
        started = devKey != null;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(eventName);
    }

    /** The names of the events tracked so far, in order. */
    public List<String> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
