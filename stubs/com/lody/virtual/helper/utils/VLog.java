// Stand-in for the VirtualApp engine's log helper (com.lody.virtual.helper.utils.VLog): the engine
// is not served as a library; it writes to android.util.Log.
package com.lody.virtual.helper.utils;

import android.util.Log;

public class VLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
