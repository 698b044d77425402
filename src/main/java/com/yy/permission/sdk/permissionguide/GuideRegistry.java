package com.yy.permission.sdk.permissionguide;

import android.util.SparseArray;

/**
 * Process-wide table of the guides that a guide activity shows, by their float_type key.
 */
public class GuideRegistry {

    private static final GuideRegistry instance = new GuideRegistry();

    private final SparseArray<GuideInfo> guides = new SparseArray<>();

    public static GuideRegistry getInstance() {
        return instance;
    }

    /** A later registration under the same key replaces the earlier one. */
    public synchronized void register(int floatType, GuideInfo guideInfo) {
        guides.put(floatType, guideInfo);
    }

    /** Null when nothing is registered under the key. */
    public synchronized GuideInfo getGuide(int floatType) {
        return guides.get(floatType);
    }
}
