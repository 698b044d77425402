// Stand-in for the Google Mobile Ads SDK (AdMob, an ad service): a banner that loads a placeholder ad (PlaceholderAd);
// a click on it opens the ad (onAdOpened, onAdClicked, onAdLeftApplication).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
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
            if (destroyed) return;
            float density = getResources().getDisplayMetrics().density;
            int width = adSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density);
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), "Test Ad " + adUnitId), new LayoutParams(width, (int) (adSize.getHeight() * density)));
            getChildAt(0).setOnClickListener(v -> {
                if (adListener == null) return;
                adListener.onAdOpened();
                adListener.onAdClicked();
                adListener.onAdLeftApplication();
            });
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
