// Stand-in for Facebook Audience Network (an ad service): SDK settings (the placeholder ads need none).
package com.facebook.ads;

public class AdSettings {
    public static void setDebugBuild(boolean debugBuild) {
    }
}
