/*
 * Maps numeric permission type codes to a granted or denied status by delegating to
 * FloatWindowPermission, UsageStatsPermission and PermissionUtils. Every check is static, and the
 * lazily created singleton holds no state.
 */
package ads.impl.base;

import android.content.Context;
import android.os.Build;

public class PermissionChecker {

    private static final String TAG = "bau";

    private static PermissionChecker instance;

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static PermissionChecker getInstance() {
        if (instance == null) {
            synchronized (PermissionChecker.class) {
                if (instance == null) {
                    instance = new PermissionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 检测权限是否可用
     * @param type 权限类型
     * @param defStatus 默认的权限状态
     * @return 3: 已授权, 2: 未授权, 未知类型返回defStatus
     */
    public static int getPermissionStatus(Context context, int type, int defStatus) {
        // Only codes 1, 10 and 12 are recognised. For example, type 10 with usage access granted
        // returns 3, and any other code returns defStatus unchanged.
        switch (type) {
            case 1: {
                return isFloatWindowAllowed(context) ? 3 : 2;
            }
            case 10: {
                return isUsageStatsAllowed(context) ? 3 : 2;
            }
            case 12:{
                return isAccessibilityAllowed(context) ? 3 : 2;
            }
            default: {
                return defStatus;
            }
        }
    }

    /**
     * 检查是否允许弹出悬浮窗口
     *
     * @return 如果允许弹出悬浮窗口，返回true，否则返回false
     */
    public static boolean isFloatWindowAllowed(Context context) {
        return FloatWindowPermission.isFloatWindowPermitted(context);
    }

    public static boolean isUsageStatsAllowed(Context context) {
        // Before LOLLIPOP (21), usage access is reported as granted without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return UsageStatsPermission.hasUsageStatsPermission(context);
        }
        return true;
    }

    public static boolean isAccessibilityAllowed(Context context){
        return PermissionUtils.isAccessibilityServiceEnabled(context);
    }
}
