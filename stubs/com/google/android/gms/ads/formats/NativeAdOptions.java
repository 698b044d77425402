// Stand-in for the Google Mobile Ads SDK (AdMob, an ad service): native ad options (none are used here).
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
