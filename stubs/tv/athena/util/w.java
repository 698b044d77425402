// Stand-in for the athena SDK's app-version helper (tv.athena.util.w, not served), read from the
// package manager.
package tv.athena.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class w {

    private final PackageInfo info;

    private w(PackageInfo info) {
        this.info = info;
    }

    public static w a(Context context) {
        try {
            return new w(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return new w(null);
        }
    }

    /** The version name, null when unknown. */
    public String e() {
        return info == null ? null : info.versionName;
    }

    /** The version code, 0 when unknown. */
    public static int d(Context context) {
        PackageInfo info = a(context).info;
        return info == null ? 0 : info.versionCode;
    }
}
