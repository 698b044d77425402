/*
 * Decides whether the app may show floating overlay windows, picking a check by ROM type from
 * RomDetector and by SDK level. isFloatWindowPermitted first asks isOverlayCheckRequired, and
 * answers true without checking when that is false. checkFloatWindowPermission walks an ordered
 * chain of branches, and the first matching branch decides. A branch may read a stored flag from
 * MultiProcessSharedPref, call a RomDetector check, read app-ops status, call
 * Settings.canDrawOverlays by reflection, or call AppOpsManager.checkOp by reflection. Two helpers
 * test whether an IntentSpec resolves to any activity, and launch a permission editor activity
 * built from the spec.
 */
package ads.impl.base;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;

import java.lang.reflect.Method;

public class FloatWindowPermission {

    public static final String FLOAT_WINDOW_PERMISSION = "float_window_permission";
    public static final int SYSTEM_ALERT_WINDOW_OP = 45;
    private static final int SDK_NOUGAT = 24;

    public static boolean isFloatWindowPermitted(Context context) {
        // Starts as true so that devices needing no check count as permitted.
        boolean checkResult = true;

        if (isOverlayCheckRequired()) {
            checkResult = checkFloatWindowPermission(context);
        }

        return checkResult;
    }

    private static boolean checkFloatWindowPermission(Context context) {
        if (context == null) {
            return false;
        }

        boolean result = false;
        int sdkInt = Build.VERSION.SDK_INT;
        if (RomDetector.isRomTypeB()) {
            // The stored flag defaults to false when the key was never written, so an unset flag
            // reads as not permitted.
            return MultiProcessSharedPref.Companion.getInstance().getBoolean(FLOAT_WINDOW_PERMISSION, false);
        } else if (RomDetector.isRomTypeC() || RomDetector.isRomTypeN()) {
            // The two branches that assign result instead of returning fall through to the
            // negation at the end of the method, so their check result is inverted.
            result = RomDetector.checkRomTypeA(context);
        } else if (RomDetector.isRomTypeG() && (sdkInt >= SDK_NOUGAT)) {
            return RomDetector.checkRomTypeC(context);
        } else if (RomDetector.isRomTypeO() || RomDetector.isRomTypeD() || RomDetector.isRomTypeS()) {
            return RomDetector.checkRomTypeC(context);
        } else if (RomDetector.isRomTypeG()) {
            result = RomDetector.checkRomTypeB(context);
        } else if (AppOpsHelper.isAppOpsAvailable() && sdkInt < SDK_NOUGAT) {
            if (AppOpsHelper.getOpStatus(context) != 0) {
                return false;
            }
            return true;
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            return canDrawOverlays(context);
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            // 24: OP_SYSTEM_ALERT_WINDOW
            return checkAppOp(context, 24);
        } else {
            // Before KITKAT the ApplicationInfo flags are tested against a fixed mask, and the
            // result is true only when every bit of systemAlertFlag is set.
            int appFlags = context.getApplicationInfo().flags;
            int systemAlertFlag = 134217728;
            if ((appFlags & systemAlertFlag) == systemAlertFlag) {
                return true;
            } else {
                return false;
            }
        }

        // 这两类检测返回的是“被禁止”，需取反
        result = !result;
        return result;
    }

    /**
     * The overlay check runs if any one condition holds: an SDK above LOLLIPOP (21), one of the
     * listed ROM types, op 45 supported according to OpSupportChecker, accessibility enabled
     * according to AccessibilityChecker, or app ops available.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isOverlayCheckRequired() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                || RomDetector.isRomTypeC()
                || RomDetector.isRomTypeO() || RomDetector.isRomTypeP() || RomDetector.isRomTypeN()
                || RomDetector.isRomTypeG() || RomDetector.isRomTypeD() || OpSupportChecker.isOpSupported(SYSTEM_ALERT_WINDOW_OP)
                || AccessibilityChecker.isAccessibilityEnabled() || AppOpsHelper.isAppOpsAvailable();
    }

    @TargetApi(23)
    private static boolean canDrawOverlays(Context context) {
        // Starts as true, so SDKs below 23 and any reflection failure, which is only printed,
        // report overlays as allowed.
        Boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // On ROM type T the app-ops status replaces the Settings call, and 0 means
                // allowed.
                if (RomDetector.isRomTypeT()) {
                    int status = AppOpsHelper.getOpStatus(context);
                    return status != 0 ? false : true;
                } else {
                    Class clazz = Settings.class;
                    Method method = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) method.invoke(null, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkAppOp(Context context, int opType) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class clazz = manager.getClass();
                // The hidden checkOp(int, int, String) is found with getDeclaredMethod, which sees
                // only methods declared on the manager's runtime class.
                Method method = clazz.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
                // Binder.getCallingUid returns this process's own uid when no incoming binder call
                // is being handled.
                int mode = (int) method.invoke(manager, opType, Binder.getCallingUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.e("HJW", String.valueOf(e.getMessage()));
            }
        } else {
            Log.e("HJW", "Below API 19 cannot invoke!");
        }
        // Reflection failures and SDKs below 19 both end here and report not allowed.
        return false;
    }

    public static boolean isActivityMissing(Context context, IntentSpec spec) {
        // Null inputs return false, so the activity is reported as present rather than missing.
        if (context == null || spec == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        Intent intent = spec.buildIntent();
        int size = 0;
        try {
            // MATCH_DEFAULT_ONLY limits the query to activities accepting the default category,
            // and an empty list means the intent cannot be started.
            size = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
            return size <= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed query also reports the activity as present.
        return false;
    }

    public static boolean openPermissionEditor(Context context, IntentSpec spec) {
        try {
            Intent intent = new Intent();
            // Only the package comes from the spec, and the class name is fixed; the same package
            // is also set on the intent.
            ComponentName componentName = new ComponentName(spec.getPackageName(), "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.setComponent(componentName);
            intent.setPackage(spec.getPackageName());
            String dataUri = spec.getDataUri();
            // The data URI is optional; when present it is set before the spec adds its extras.
            if (dataUri != null) {
                intent.setData(Uri.parse(dataUri));
            }
            spec.applyExtra(intent);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false instead of throwing, including a null spec or an activity
            // that cannot be found.
            return false;
        }
        return true;
    }
}
