// Stand-in for the VirtualApp virtual-space engine's core (VirtualCore, here named VCore with the
// obfuscated member names the app calls). The engine is not served as a library and is a whole host
// engine, so this is a plain replacement: it keeps the packages "installed" into the virtual space
// and their users in memory and in a JSON file in the app's files dir, and it starts a package's
// launch intent in this process (an activity of that class declared by this app is started in
// place of the outside package's one). Package data comes from the device's package manager.
// A guest app's process is this app's: the app callback hears when a guest's Application is
// created (once per guest and app process) and gets the arguments sent to a running guest. A
// launch's UI callback (setUiCallback) hears when the activity started for it first shows.
package com.lody.virtual.client.core;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.lody.virtual.helper.utils.VLog;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VCore {

    /** Shortcut listener: a(String) gives the shortcut's name, a(Bitmap) its icon. */
    public interface c {
        String a(String name);

        Bitmap a(Bitmap icon);
    }

    /** Launch callback of the engine's UI. */
    public interface e {
        void onAppOpened(String pkgName, int userId);

        void onOpenFailed(String pkgName, int userId);
    }

    /** The 32-bit helper package that lets a 64-bit engine run 32-bit apps. */
    public static final String EXT_PACKAGE = "com.lanvivan.arm32";
    private static final String TAG = "VCore";
    private static final VCore INSTANCE = new VCore();

    private Application loadedFor;
    private final Map<String, InstalledAppInfo> apps = new LinkedHashMap<>();
    private final Set<String> running = new HashSet<>();
    private final Map<String, Bundle> arguments = new HashMap<>();
    /** Guest packages whose Application was created (their process runs as long as this app's). */
    private final Set<String> created = new HashSet<>();
    private String currentPackage;
    private AppCallback appCallback;
    /** Launch callbacks by package, then by the class of the activity started for them. */
    private final Map<String, e> uiCallbacks = new HashMap<>();
    private final Map<String, Object[]> opening = new HashMap<>();
    private Application watched;

    public static VCore get() {
        return INSTANCE;
    }

    public static VCore b() {
        return INSTANCE;
    }

    public Context getContext() {
        return ActivityThread.currentApplication();
    }

    /** The host app's hooks into the guest apps' processes. */
    public void setAppCallback(AppCallback callback) {
        appCallback = callback;
    }

    public Context q() {
        return getContext();
    }

    /** True when the 32-bit helper package is installed on the device. */
    public boolean Q() {
        return l(EXT_PACKAGE);
    }

    /**
     * Sets the launch callback of an app's launch intent: it hears onAppOpened when the activity
     * started for the intent first shows.
     */
    public synchronized void setUiCallback(Intent intent, e callback) {
        if (intent == null || intent.getComponent() == null) {
            return;
        }
        state();
        uiCallbacks.put(intent.getComponent().getPackageName(), callback);
        Application app = (Application) getContext();
        if (watched != app) {
            watched = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityResumed(Activity activity) {
                    Object[] open;
                    synchronized (VCore.this) {
                        open = opening.remove(activity.getClass().getName());
                    }
                    if (open != null) {
                        ((e) open[0]).onAppOpened((String) open[1], (Integer) open[2]);
                    }
                }
                @Override public void onActivityCreated(Activity activity, Bundle state) { }
                @Override public void onActivityStarted(Activity activity) { }
                @Override public void onActivityPaused(Activity activity) { }
                @Override public void onActivityStopped(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                @Override public void onActivityDestroyed(Activity activity) { }
            });
        }
    }

    /** Waits until the engine is up; it runs in this process, so it always is. */
    public boolean z() {
        return true;
    }

    /** True when the package is installed in the virtual space (for any user). */
    public synchronized boolean n(String packageName) {
        return state().containsKey(packageName);
    }

    /** True when the package is installed on the device, outside the virtual space. */
    public boolean l(String packageName) {
        try {
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized InstalledAppInfo b(String packageName, int flags) {
        return state().get(packageName);
    }

    public synchronized List<InstalledAppInfo> b(int flags) {
        return new ArrayList<>(state().values());
    }

    /** Installs a package of the device into the virtual space for user 0. */
    public synchronized InstallResult installPackage(String packageName) {
        if (!l(packageName)) {
            return new InstallResult(packageName, false, "package not installed on the device");
        }
        installPackageAsUser(0, packageName);
        return new InstallResult(packageName, true, null);
    }

    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        if (!l(packageName)) {
            return false;
        }
        InstalledAppInfo info = state().get(packageName);
        if (info == null) {
            info = new InstalledAppInfo(packageName);
            apps.put(packageName, info);
        }
        info.users.add(userId);
        save();
        return true;
    }

    /** Removes one user's copy and its data; the package goes once no user is left. */
    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        InstalledAppInfo info = state().get(packageName);
        if (info == null || !f(packageName, userId)) {
            return false;
        }
        info.users.remove(userId);
        info.launchedUsers.remove(userId);
        if (info.users.isEmpty()) {
            apps.remove(packageName);
        }
        killApp(packageName, userId);
        save();
        return true;
    }

    /** The package's launch intent for a user of the virtual space, or null. */
    public synchronized Intent a(String packageName, int userId) {
        InstalledAppInfo info = state().get(packageName);
        if (info == null || !info.isInstalled(userId)) {
            return null;
        }
        return getContext().getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /** Clears the data of a user's copy of the package. */
    public synchronized boolean f(String packageName, int userId) {
        InstalledAppInfo info = state().get(packageName);
        if (info == null || !info.isInstalled(userId)) {
            return false;
        }
        deleteTree(dataDir(packageName, userId));
        return true;
    }

    /** The data directory of a user's copy of the package. */
    public File dataDir(String packageName, int userId) {
        return new File(getContext().getFilesDir(), "virtual/data/user/" + userId + "/" + packageName);
    }

    /**
     * Starts a launch intent of the virtual space in this process: when this app declares an
     * activity of the intent's class, that activity is started in place of the outside one.
     */
    public synchronized boolean startActivity(Intent intent, int userId) {
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        String packageName = intent.getComponent().getPackageName();
        Context context = getContext();
        Intent target = new Intent(intent);
        ComponentName local = new ComponentName(context, intent.getComponent().getClassName());
        try {
            ActivityInfo declared = context.getPackageManager().getActivityInfo(local, 0);
            target.setComponent(new ComponentName(declared.packageName, declared.name));
        } catch (PackageManager.NameNotFoundException e) {
            VLog.d(TAG, "no local activity for " + intent.getComponent());
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        InstalledAppInfo info = state().get(packageName);
        if (appCallback != null && created.add(packageName)) {
            appCallback.afterApplicationCreate(packageName, packageName, (Application) context);
        }
        if (running.add(packageName + ":" + userId) && appCallback != null && arguments.containsKey(packageName + ":" + userId)) {
            appCallback.onArguments(packageName, userId, arguments.get(packageName + ":" + userId));
        }
        e callback = uiCallbacks.remove(packageName);
        if (callback != null) {
            opening.put(target.getComponent().getClassName(), new Object[]{callback, packageName, userId});
        }
        context.startActivity(target);
        if (info != null && info.launchedUsers.add(userId)) {
            save();
        }
        currentPackage = packageName;
        return true;
    }

    public synchronized boolean isAppRunning(String packageName, int userId, boolean foreground) {
        state();
        return running.contains(packageName + ":" + userId)
                && (!foreground || packageName.equals(currentPackage));
    }

    public synchronized void killApp(String packageName, int userId) {
        running.remove(packageName + ":" + userId);
        arguments.remove(packageName + ":" + userId);
        if (packageName.equals(currentPackage)) {
            currentPackage = null;
        }
    }

    /** The package last started in the virtual space, or null. */
    public synchronized String getCurrentPackage() {
        state();
        return currentPackage;
    }

    /**
     * Hands arguments to a package of the virtual space: a running one gets them at once through
     * the app callback, one not yet started when it starts; it can read them with getArguments.
     */
    public synchronized void sendArguments(String packageName, int userId, Bundle args) {
        state();
        arguments.put(packageName + ":" + userId, args);
        if (appCallback != null && running.contains(packageName + ":" + userId)) {
            appCallback.onArguments(packageName, userId, args);
        }
    }

    public synchronized Bundle getArguments(String packageName, int userId) {
        return arguments.get(packageName + ":" + userId);
    }

    /**
     * Asks the home screen for a shortcut that starts the package for that user; the listener
     * gives the shortcut's name and icon.
     */
    public boolean createShortcut(int userId, String packageName, c listener) {
        InstalledAppInfo info = b(packageName, 0);
        Intent launch = a(packageName, userId);
        if (info == null || launch == null) {
            return false;
        }
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = info.getApplicationInfo(userId);
        String name = appInfo.loadLabel(pm).toString();
        Drawable drawable = appInfo.loadIcon(pm);
        Bitmap icon = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
        drawable.draw(new Canvas(icon));
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, listener == null ? name : listener.a(name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, listener == null ? icon : listener.a(icon));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch.putExtra("_VA_|_user_id_", userId));
        context.sendBroadcast(shortcut);
        return true;
    }

    /** The installed apps of the current application, read from its file when it changed. */
    private Map<String, InstalledAppInfo> state() {
        Application app = ActivityThread.currentApplication();
        if (app != loadedFor) {
            loadedFor = app;
            apps.clear();
            running.clear();
            arguments.clear();
            created.clear();
            uiCallbacks.clear();
            opening.clear();
            currentPackage = null;
            load();
        }
        return apps;
    }

    private File stateFile() {
        return new File(getContext().getFilesDir(), "virtual/apps.json");
    }

    private void load() {
        File file = stateFile();
        if (!file.exists()) {
            return;
        }
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                InstalledAppInfo info = new InstalledAppInfo(o.getString("pkg"));
                JSONArray users = o.getJSONArray("users");
                for (int u = 0; u < users.length(); u++) {
                    info.users.add(users.getInt(u));
                }
                JSONArray launched = o.getJSONArray("launched");
                for (int u = 0; u < launched.length(); u++) {
                    info.launchedUsers.add(launched.getInt(u));
                }
                apps.put(info.packageName, info);
            }
        } catch (Exception e) {
            VLog.d(TAG, "cannot read " + file + ": " + e);
        }
    }

    private void save() {
        File file = stateFile();
        try {
            JSONArray list = new JSONArray();
            for (InstalledAppInfo info : apps.values()) {
                list.put(new JSONObject().put("pkg", info.packageName)
                        .put("users", new JSONArray(info.users))
                        .put("launched", new JSONArray(info.launchedUsers)));
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(list.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            VLog.d(TAG, "cannot write " + file + ": " + e);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
