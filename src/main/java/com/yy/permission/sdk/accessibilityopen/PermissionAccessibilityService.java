package com.yy.permission.sdk.accessibilityopen;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service (AccessibilityServiceNames.SERVICE_NAME): the entry the
 * accessibility guides ask the user to switch on. Being on is all the permission checks need.
 */
public class PermissionAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
