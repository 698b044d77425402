// Stand-in for Facebook Audience Network (an ad service): the full-screen ad's display and dismissal too.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
