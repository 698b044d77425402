/*
 * Sends analytics events through one FirebaseAnalytics instance bound to the application context.
 * The constructor runs only through getInstance's double-checked lock, and it sets the shared
 * analytics field, so logging must go through getInstance. logMultiOpenEvent packs its arguments
 * into a Bundle for logEvent.
 */
package ads.impl.base;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import lanvivan.AppContext;

public class AnalyticsHelper {

    private static volatile AnalyticsHelper instance;

    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            synchronized (AnalyticsHelper.class) {
                if (instance == null) {
                    instance = new AnalyticsHelper();
                }
            }
        }
        return instance;
    }

    private static FirebaseAnalytics analytics;

    private AnalyticsHelper() {
        analytics = FirebaseAnalytics.getInstance(AppContext.getContext());
    }

    public void logEvent(String event, Bundle data) {
        // A null bundle is logged as an empty one.
        Bundle params = data == null ? new Bundle() : data;
        analytics.logEvent(event, params);
    }

    public void logMultiOpenEvent(String label, String pkg, boolean is64bit, int userId) {
        Bundle data = new Bundle();

        data.putString("label", label);
        data.putString("pkg", pkg);
        data.putBoolean("is64", is64bit);
        data.putInt("userid", userId);

        logEvent("MultiOpenEvent", data);
    }
}
