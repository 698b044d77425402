// Stand-in for the VirtualApp engine's record of a package installed into the virtual space
// (com.lody.virtual.remote.InstalledAppInfo): the users it is installed for and which of them have
// launched it. Package data (label, icon, launch activity) comes from the device's package manager.
package com.lody.virtual.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lody.virtual.client.core.VCore;

import java.util.TreeSet;

public class InstalledAppInfo {
    public final String packageName;
    /** Kept by VCore, which persists them. */
    public final TreeSet<Integer> users = new TreeSet<>();
    public final TreeSet<Integer> launchedUsers = new TreeSet<>();

    public InstalledAppInfo(String packageName) {
        this.packageName = packageName;
    }

    public int[] getInstalledUsers() {
        int[] ids = new int[users.size()];
        int i = 0;
        for (int userId : users) {
            ids[i++] = userId;
        }
        return ids;
    }

    public boolean isInstalled(int userId) {
        return users.contains(userId);
    }

    public boolean isLaunched(int userId) {
        return launchedUsers.contains(userId);
    }

    public ApplicationInfo getApplicationInfo(int userId) {
        PackageInfo info = getPackageInfo(userId);
        return info == null ? null : info.applicationInfo;
    }

    /** The package's info for one user of the virtual space; null when it is not installed for that user. */
    public PackageInfo getPackageInfo(int userId) {
        if (!isInstalled(userId)) {
            return null;
        }
        try {
            return VCore.get().getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
