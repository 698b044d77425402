// Part of the virtual-space engine stand-in (com.lody.virtual, not served): the engine's log helper, over android.util.Log.
package com.lody.virtual.helper.utils;

import android.util.Log;

public class VLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
