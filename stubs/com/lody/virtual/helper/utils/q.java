// Stand-in for the VirtualApp engine's log helper under its obfuscated name
// (com.lody.virtual.helper.utils.q): b = info, c = error, d = warning; it writes to android.util.Log.
package com.lody.virtual.helper.utils;

import android.util.Log;

public class q extends VLog {
    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
