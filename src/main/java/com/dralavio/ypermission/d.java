package com.dralavio.ypermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/** Permission checks. */
public class d {
    /** True when the permission is granted to this app. */
    public static boolean e(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
