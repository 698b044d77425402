package ads.impl.base;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * Checks an app-op by its number through AppOpsManager's hidden int-op API.
 */
public class OpSupportChecker {

    /** True when the ROM knows the op. */
    public static boolean isOpSupported(int op) {
        return opMode(op) != null;
    }

    /** True when the op is allowed for this app. */
    public static boolean checkOp(int op) {
        Integer mode = opMode(op);
        return mode != null && mode == AppOpsManager.MODE_ALLOWED;
    }

    private static Integer opMode(int op) {
        Context context = BasicConfig.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }
}
