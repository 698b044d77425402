// Stand-in for Facebook Audience Network (an ad service): the screen of a full-screen ad, showing the placeholder ad
// with a close button; its display and impression, a click on the ad and its dismissal reach the ad's listener.
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public class AudienceNetworkActivity extends Activity {
    static final String EXTRA_AD = "com.facebook.ads.AD";
    private static final SparseArray<InterstitialAd> SHOWING = new SparseArray<>();
    private static int nextId;

    private InterstitialAd ad;
    private boolean displayed;

    static int register(InterstitialAd ad) {
        SHOWING.put(++nextId, ad);
        return nextId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra(EXTRA_AD, 0);
        ad = SHOWING.get(id);
        SHOWING.remove(id);
        if (ad == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.addView(PlaceholderAd.view(this, "Test Ad " + ad.getPlacementId()));
        root.getChildAt(0).setOnClickListener(v -> {
            if (ad.getAdListener() != null) ad.getAdListener().onAdClicked(ad);
        });
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("X");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InterstitialAdListener listener = ad == null ? null : ad.getAdListener();
        if (!displayed && listener != null) {
            displayed = true;
            listener.onInterstitialDisplayed(ad);
            listener.onLoggingImpression(ad);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterstitialAdListener listener = ad == null ? null : ad.getAdListener();
        if (listener != null) listener.onInterstitialDismissed(ad);
    }
}
