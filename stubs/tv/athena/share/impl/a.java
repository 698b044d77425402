// Stand-in for the athena share SDK (tv.athena.share, not served): whether the app of a package
// is installed.
package tv.athena.share.impl;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import tv.athena.util.AppContextHolder;

public final class a {

    private a() {
    }

    public static boolean a(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
