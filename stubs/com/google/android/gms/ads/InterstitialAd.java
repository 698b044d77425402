// Stand-in for the Google Mobile Ads SDK (AdMob, an ad service): a full-screen ad that loads a placeholder ad
// (PlaceholderAd) and shows it once in AdActivity.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        PlaceholderAd.load(adUnitId, adListener, () -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded ad is shown once; showing it again needs a new load. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Intent intent = new Intent(context, AdActivity.class)
                .putExtra(AdActivity.EXTRA_AD, AdActivity.register(this))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
