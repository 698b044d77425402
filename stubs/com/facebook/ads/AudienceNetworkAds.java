// Stand-in for Facebook Audience Network (an ad service): SDK start-up; the SDK's own ads process is the app's
// process named "<package>:adsprocess".
package com.facebook.ads;

import android.app.Application;
import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return Application.getProcessName().endsWith(":adsprocess");
    }
}
