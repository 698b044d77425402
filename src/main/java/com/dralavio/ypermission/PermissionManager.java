package com.dralavio.ypermission;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and answers through {@link b}: {@code a()} once all are granted,
 * {@code a(list)} with the ones refused. Granted permissions are answered at once; the others are
 * requested by a headless fragment added to the activity (support or framework).
 */
public class PermissionManager {

    public static void a(Activity activity, String[] permissions, b listener) {
        if (missing(activity, permissions).isEmpty()) {
            listener.a();
        } else if (activity instanceof FragmentActivity) {
            PermissionApplyDialogFragment_v4.request(((FragmentActivity) activity).getSupportFragmentManager(), permissions, listener);
        } else {
            c.request(activity.getFragmentManager(), permissions, listener);
        }
    }

    public static void a(Fragment fragment, String[] permissions, b listener) {
        a(fragment.getActivity(), permissions, listener);
    }

    static List<String> missing(Activity activity, String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (!d.e(activity, permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    /** Turns a request's result into the callback: granted when nothing was refused. */
    static void answer(String[] permissions, int[] grantResults, b listener) {
        List<NoPermission> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                refused.add(new NoPermission(permissions[i]));
            }
        }
        if (refused.isEmpty()) {
            listener.a();
        } else {
            listener.a(refused);
        }
    }

    /** The request's answer. */
    public abstract static class b {
        /** All permissions are granted. */
        public abstract void a();

        /** Some were refused. */
        public void a(List<NoPermission> noPermissionsList) {
        }
    }

    /** A permission the user refused. */
    public static class NoPermission {
        public final String permission;

        public NoPermission(String permission) {
            this.permission = permission;
        }
    }
}
