// Stand-in for the VirtualApp engine's permission helper (PermissionCompat, obfuscated name
// com.lody.virtual.helper.compat.o): a(permissions, isExt) checks them; a(context, isExt,
// permissions, callback) reports each one's grant state to the callback (the stand-in shows no
// request screen of its own).
package com.lody.virtual.helper.compat;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lody.virtual.client.core.VCore;

public class o {
    public interface Callback {
        boolean onResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static final int REQUEST_CODE = 1000;

    public static boolean a(String[] permissions, boolean isExt) {
        Context context = VCore.get().getContext();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void a(Context context, boolean isExt, String[] permissions, Callback callback) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = context.checkSelfPermission(permissions[i]);
        }
        if (callback != null) {
            callback.onResult(REQUEST_CODE, permissions, results);
        }
    }
}
