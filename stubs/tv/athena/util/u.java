// Stand-in for the athena SDK's storage-path helper (tv.athena.util.u, not served).
package tv.athena.util;

import android.content.Context;

import java.io.File;

public final class u {

    public static final u a = new u();

    private u() {
    }

    /** The app's own files folder, the external one when mounted. */
    public String a(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
