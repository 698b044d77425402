// Stand-in for Firebase Analytics (an analytics service; the served 17.x needs AndroidX, which this support-library
// app does not carry): keeps the events it is sent, in order, as the service would receive them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Each sent event: its name, then its parameters. */
    public final List<Object[]> sentEvents = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        sentEvents.add(new Object[]{name, params == null ? new Bundle() : new Bundle(params)});
    }
}
