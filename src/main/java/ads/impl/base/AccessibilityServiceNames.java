package ads.impl.base;

/**
 * The class name of the app's accessibility service, as it appears after "package/" in the
 * system's enabled-services setting.
 */
public class AccessibilityServiceNames {
    public static final String SERVICE_NAME = "com.yy.permission.sdk.accessibilityopen.PermissionAccessibilityService";
}
