package ads.impl.base;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * App-ops answers for the overlay (SYSTEM_ALERT_WINDOW) operation.
 */
public class AppOpsHelper {

    public static boolean isAppOpsAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The overlay op's mode for this app: 0 (MODE_ALLOWED) when allowed; MODE_ERRORED when it
     * cannot be read.
     */
    public static int getOpStatus(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return manager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return AppOpsManager.MODE_ERRORED;
        }
    }

    public static boolean isVivoDevice() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
