// Stand-in for the Google Mobile Ads SDK (AdMob, an ad service): every load of an ad unit id answers, after a short
// network-like wait, with one plain placeholder ad (a coloured box marked "Test Ad"); an empty unit id fails as an
// invalid request. Clicks, impressions and the full-screen ad's open and close reach the AdListener as in the SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

final class PlaceholderAd {
    static final long LOAD_LATENCY_MS = 300;
    static final int AD_COLOR = Color.rgb(0x90, 0xCA, 0xF9);

    private PlaceholderAd() {
    }

    /** Answers the load of unitId on the main thread: onLoaded, or the listener's invalid-request failure. */
    static void load(String unitId, AdListener listener, Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(unitId)) {
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                onLoaded.run();
            }
        }, LOAD_LATENCY_MS);
    }

    static TextView view(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(AD_COLOR);
        return view;
    }
}
