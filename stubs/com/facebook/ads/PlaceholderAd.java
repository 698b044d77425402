// Stand-in for Facebook Audience Network (an ad service): every load of a placement id answers, after a short
// network-like wait, with one plain placeholder ad (a coloured box marked "Test Ad"); an empty placement id gets
// no fill. Clicks, impressions and the full-screen ad's display and dismissal reach the listener as in the SDK.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

final class PlaceholderAd {
    static final long LOAD_LATENCY_MS = 300;

    private PlaceholderAd() {
    }

    /** Answers the load of ad on the main thread: onLoaded then onAdLoaded, or onError. */
    static void load(Ad ad, AdListener listener, Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(ad.getPlacementId())) {
                if (listener != null) listener.onError(ad, AdError.NO_FILL);
            } else {
                onLoaded.run();
                if (listener != null) listener.onAdLoaded(ad);
            }
        }, LOAD_LATENCY_MS);
    }

    static TextView view(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xCE, 0x93, 0xD8));
        return view;
    }
}
