package com.yy.permission.sdk;

import org.robolectric.util.ReflectionHelpers;

import ads.impl.base.PermissionScanner;
import ads.impl.base.RomInfoManager;
import ads.impl.base.RomInfoParser;
import ads.impl.base.ScreenUtils;
import com.yy.permission.sdk.model.PermissionConfig;
import com.yy.permission.sdk.permissionguide.FloatingGuideManager;
import com.yy.permission.sdk.ui.OneKeyPermissionController;
import com.yy.permission.sdk.ui.OneKeyRepairController;
import com.yy.permission.sdk.ui.SuperPermissionGuide;
import com.yy.permission.sdk.ui.widget.CheckFloatWindowPermissionView;

/** The permission SDK keeps process-wide singletons; each test starts a new app, so they are dropped first. */
public final class PermissionSdkState {

    public static void reset() {
        Class<?>[] singletons = {RomInfoManager.class, RomInfoParser.class, PermissionScanner.class, PermissionConfig.class,
                FloatingGuideManager.class, OneKeyPermissionController.class, OneKeyRepairController.class,
                SuperPermissionGuide.class, CheckFloatWindowPermissionView.class};
        for (Class<?> type : singletons) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ScreenUtils.displayMetrics = null;
    }
}
