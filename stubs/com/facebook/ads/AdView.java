// Stand-in for Facebook Audience Network (an ad service): a banner that loads a placeholder ad (PlaceholderAd); its
// impression is logged once it is on screen, and a click on it is the ad's click.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        PlaceholderAd.load(this, listener, () -> {
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), "Test Ad " + placementId),
                    new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density)));
            getChildAt(0).setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(this);
            });
            loaded = true;
            impressionLogged = false;
            if (isAttachedToWindow()) logImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) logImpression();
    }

    private void logImpression() {
        if (impressionLogged || listener == null) return;
        impressionLogged = true;
        listener.onLoggingImpression(this);
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
        removeAllViews();
    }
}
