// Stand-in for Facebook Audience Network (an ad service): a full-screen ad that loads a placeholder ad
// (PlaceholderAd) and shows it once in AudienceNetworkActivity.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    InterstitialAdListener getAdListener() {
        return listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        PlaceholderAd.load(this, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** A loaded ad is shown once; false when there is none to show. */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        context.startActivity(new Intent(context, AudienceNetworkActivity.class)
                .putExtra(AudienceNetworkActivity.EXTRA_AD, AudienceNetworkActivity.register(this))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
