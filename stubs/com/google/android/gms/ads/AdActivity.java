// Stand-in for the Google Mobile Ads SDK (AdMob, an ad service): the screen of a full-screen ad, showing the
// placeholder ad with a Close button; opening, a click on the ad and closing reach the ad's AdListener.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public class AdActivity extends Activity {
    static final String EXTRA_AD = "com.google.android.gms.ads.AD";
    private static final SparseArray<InterstitialAd> SHOWING = new SparseArray<>();
    private static int nextId;

    private AdListener listener;

    static int register(InterstitialAd ad) {
        SHOWING.put(++nextId, ad);
        return nextId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra(EXTRA_AD, 0);
        InterstitialAd ad = SHOWING.get(id);
        SHOWING.remove(id);
        if (ad == null) {
            finish();
            return;
        }
        listener = ad.getAdListener();
        FrameLayout root = new FrameLayout(this);
        root.addView(PlaceholderAd.view(this, "Test Ad " + ad.getAdUnitId()));
        root.getChildAt(0).setOnClickListener(v -> {
            if (listener == null) return;
            listener.onAdClicked();
            listener.onAdLeftApplication();
        });
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (listener != null) listener.onAdOpened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) listener.onAdClosed();
    }
}
