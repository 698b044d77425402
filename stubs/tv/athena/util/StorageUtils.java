// Stand-in for the athena SDK's storage helper (tv.athena.util, not served).
package tv.athena.util;

import android.content.Context;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** The app's cache folder, the external one when mounted. */
    public static File getCacheDir(Context context) {
        File external = context.getExternalCacheDir();
        return external != null ? external : context.getCacheDir();
    }
}
