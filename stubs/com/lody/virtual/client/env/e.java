// Stand-in for the VirtualApp engine's runtime info (VirtualRuntime, obfuscated name
// com.lody.virtual.client.env.e): a() the UI handler, b() the package of the virtual process (the
// engine runs it in this process), d() whether the engine runs 64-bit.
package com.lody.virtual.client.env;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.lody.virtual.client.core.VCore;

public class e {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static Handler a() {
        return UI_HANDLER;
    }

    public static String b() {
        String current = VCore.get().getCurrentPackage();
        return current != null ? current : VCore.get().getContext().getPackageName();
    }

    public static boolean d() {
        return Process.is64Bit();
    }
}
