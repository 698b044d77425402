// Stand-in for the VirtualApp engine's 64-bit helper (obfuscated name com.lody.virtual.server.bit64.a):
// a(pkg) tells whether a package of the device runs in a 64-bit process, from its primary ABI (a
// package with no native code runs in either); c(apkPath, pkg) asks the same of the package.
package com.lody.virtual.server.bit64;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lody.virtual.client.core.VCore;

public class a {
    public static boolean a(String packageName) {
        try {
            ApplicationInfo info = VCore.get().getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return info.primaryCpuAbi == null || info.primaryCpuAbi.contains("64");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean c(String apkPath, String packageName) {
        return a(packageName);
    }
}
