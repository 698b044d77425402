// Stand-in for Facebook Audience Network (an ad service): an ad object. See PlaceholderAd.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
