// Stand-in for the athena SDK's network helper (tv.athena.util.m, not served), answered by the
// platform's ConnectivityManager.
package tv.athena.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class m {

    private m() {
    }

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Whether a network is connected. */
    public static boolean a(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    /** The network type: "wifi", "mobile", "none" or the platform's type name. */
    public static String e(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return info.getTypeName();
        }
    }
}
