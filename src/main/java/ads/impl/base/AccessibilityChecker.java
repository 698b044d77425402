package ads.impl.base;

/**
 * Whether the app's accessibility service is on (PermissionUtils with the app's context).
 */
public class AccessibilityChecker {

    public static boolean isAccessibilityEnabled() {
        return PermissionUtils.isAccessibilityServiceEnabled(BasicConfig.getInstance().getContext());
    }
}
