// Stand-in for Google's Mobile Ads Mediation Test Suite (a tool of an ad service): launch opens its screen for the
// given AdMob app id.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.content.Intent;

public class MediationTestSuite {
    public static void launch(Context context, String appId) {
        context.startActivity(new Intent(context, MediationTestSuiteActivity.class)
                .putExtra(MediationTestSuiteActivity.EXTRA_APP_ID, appId));
    }
}
