package com.zalsaza.api.config;

/**
 * Switches of the media SDK.
 */
public class SdkConfig {
    /** Whether transition filters run; set while a transition filter composes its sources. */
    public static boolean transitionFlag = false;
}
