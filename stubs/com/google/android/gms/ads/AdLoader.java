// Stand-in for the Google Mobile Ads SDK (AdMob, an ad service): loads one placeholder native ad (PlaceholderAd).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        AdListener listener = builder.adListener;
        PlaceholderAd.load(builder.adUnitId, listener, () -> {
            UnifiedNativeAd ad = new UnifiedNativeAd("Test Ad " + builder.adUnitId, "A placeholder native ad", "Open",
                    new UnifiedNativeAd.Image(new ColorDrawable(PlaceholderAd.AD_COLOR)), listener);
            if (builder.onLoaded != null) builder.onLoaded.onUnifiedNativeAdLoaded(ad);
            if (listener != null) listener.onAdLoaded();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            onLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
