package ads.impl.base;

import android.os.SystemClock;
import android.util.Log;

/**
 * Timing marks of the media pipeline, written to the verbose log with the uptime in ms.
 */
public class PerfTrace {
    private static final String TAG = "PerfTrace";

    public static void trace(String label) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, SystemClock.uptimeMillis() + " " + label);
        }
    }
}
