// Stand-in for Facebook Audience Network (an ad service): a native ad's media download too.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
