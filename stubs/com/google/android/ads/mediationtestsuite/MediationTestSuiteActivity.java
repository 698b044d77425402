// Stand-in for Google's Mobile Ads Mediation Test Suite (a tool of an ad service): a plain screen naming the AdMob
// app id under test; the placeholder ads of the AdMob stand-in need no adapter set-up to check.
package com.google.android.ads.mediationtestsuite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MediationTestSuiteActivity extends Activity {
    static final String EXTRA_APP_ID = "app_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Mediation Test Suite\nAdMob app id: " + getIntent().getStringExtra(EXTRA_APP_ID));
        setContentView(text);
    }
}
