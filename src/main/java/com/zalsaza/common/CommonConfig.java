package com.zalsaza.common;

import com.zalsaza.api.config.SdkConfig;

/**
 * The media SDK's shared state: its switches, the AI model files configured for it (none here,
 * so the users fall back to their default paths) and when its filter set last changed.
 */
public class CommonConfig {
    private static final CommonConfig INSTANCE = new CommonConfig();
    private final SdkConfig sdkConfig = new SdkConfig();
    private String[] hairModelPaths = null;
    private String[] gestureModelPaths = null;
    private volatile long lastUpdateMs = 0;

    public static CommonConfig getInstance() {
        return INSTANCE;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /** Marks the filter set as changed now. */
    public void update() {
        lastUpdateMs = System.currentTimeMillis();
    }

    public String[] getHairModelPaths() {
        return hairModelPaths;
    }

    public String[] getGestureModelPaths() {
        return gestureModelPaths;
    }
}
