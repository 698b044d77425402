/*
 * Decides whether the app has usage access. A query of usage stats over the recent uptime window
 * must return entries. The GET_USAGE_STATS app op must then be allowed, or left at its default
 * with PACKAGE_USAGE_STATS granted to the app. Any exception counts as not granted.
 */
package ads.impl.base;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import java.util.List;

public class UsageStatsPermission {

    private static final int SDK_JELLY_BEAN = 16;
    private static final int SDK_JELLY_BEAN_MR2 = 18;

    private static final String CHINESE_LOCALE = "zh_CN";
    private static final String PERMISSION_DIR_NAME = "permission_sdk";

    public static boolean hasUsageStatsPermission(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Before LOLLIPOP (21) there is no usage access to check, so the method returns true.
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        if(isBelowLollipop()){
            return false;
        }

        try {
            // uptimeMillis does not count deep sleep, so the window can start later than the
            // actual boot.
            long currentTime = System.currentTimeMillis();
            // 查询自开机以来的使用记录
            List<UsageStats> usageStatses = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                    currentTime - SystemClock.uptimeMillis(), currentTime);
            // An empty result is taken as no access, since the system returns no stats to a caller
            // without usage access.
            if (usageStatses == null || usageStatses.size() == 0) {
                return false;
            }

            int mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            } else if (mode == AppOpsManager.MODE_DEFAULT) {
                int manifestPerm = context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS);
                if (manifestPerm == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private static Boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
