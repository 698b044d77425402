// Part of the virtual-space engine stand-in (com.lody.virtual, not served): the engine's log helper under the short
// name the code calls: b = debug, c = error, d = warning (with an optional throwable).
package com.lody.virtual.helper.utils;

import android.util.Log;

public class q {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
