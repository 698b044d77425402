package com.yy.permission.sdk.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ads.impl.base.BasicConfig;

/**
 * The values the permission rule file's "$name$" variables stand for: "package_name" is the
 * app's package.
 */
public class PermissionConfig {

    private static PermissionConfig instance;

    private final Map<String, String> tags = new HashMap<>();

    /** Null until the app's context is known. */
    public static synchronized PermissionConfig peekInstance() {
        if (instance == null) {
            Context context = BasicConfig.getInstance().getContext();
            if (context == null) {
                return null;
            }
            instance = new PermissionConfig();
            instance.tags.put("package_name", context.getPackageName());
        }
        return instance;
    }

    public Map<String, String> getTags() {
        return tags;
    }
}
