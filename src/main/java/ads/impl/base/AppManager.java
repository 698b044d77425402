package ads.impl.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import org.jdeferred.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lanvivan.models.AppEntry;
import lanvivan.models.AppInfoLite;
import lanvivan.models.AppItem;
import lanvivan.models.CloneItem;
import lanvivan.models.PackageItem;

/**
 * The apps of the virtual space, over the engine: the device's apps that can be added, the added
 * ones and their copies, installs, launches and shortcuts.
 */
public class AppManager implements VirtualAppManager, IAppController {
    private final Context context;

    public AppManager(Context context) {
        this.context = context;
    }

    @Override
    public String getPackagePath(String pkgName) {
        try {
            return context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public InstallResult install(AppInfoLite info) {
        return VCore.get().installPackage(info.packageName);
    }

    /** The device's launchable apps other than this one, sorted by section then label. */
    @Override
    public Promise<List<AppEntry>, Throwable, Void> loadApps(Context context) {
        PackageManager pm = context.getPackageManager();
        String self = context.getPackageName();
        return DialogUtils.getDeferredManager().when(() -> {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            List<AppEntry> entries = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (ResolveInfo resolve : pm.queryIntentActivities(launcher, 0)) {
                ApplicationInfo app = resolve.activityInfo.applicationInfo;
                if (self.equals(app.packageName) || seen.contains(app.packageName)) {
                    continue;
                }
                seen.add(app.packageName);
                AppEntry entry = new AppEntry();
                entry.packageName = app.packageName;
                entry.name = app.sourceDir;
                entry.summary = app.loadLabel(pm);
                entry.icon = app.loadIcon(pm);
                String first = entry.summary.length() == 0 ? "#" : entry.summary.subSequence(0, 1).toString().toUpperCase(Locale.US);
                entry.sectionKey = first.charAt(0) >= 'A' && first.charAt(0) <= 'Z' ? first : "#";
                entries.add(entry);
            }
            Collections.sort(entries, (a, b) -> {
                int bySection = a.sectionKey.compareTo(b.sectionKey);
                return bySection != 0 ? bySection : a.summary.toString().compareToIgnoreCase(b.summary.toString());
            });
            return entries;
        });
    }

    /** One tile per added app (user 0) and one per further copy of it. */
    @Override
    public Promise<List<AppItem>, Throwable, Void> getInstalledApps() {
        return DialogUtils.getDeferredManager().when(() -> {
            List<AppItem> items = new ArrayList<>();
            for (InstalledAppInfo info : VCore.get().b(0)) {
                PackageItem app = new PackageItem(context, info);
                for (int userId : info.getInstalledUsers()) {
                    items.add(userId == 0 ? app : new CloneItem(app, userId));
                }
            }
            return items;
        });
    }

    @Override
    public boolean isAppEnabled(String packageName, int userId) {
        InstalledAppInfo info = VCore.get().b(packageName, 0);
        return info != null && info.isInstalled(userId);
    }

    /** Puts a shortcut that starts this copy of the app on the home screen. */
    @Override
    public boolean tryEnableApp(String packageName, int userId, VCore.c bean) {
        return VCore.get().createShortcut(userId, packageName, bean);
    }

    @Override
    public boolean isAppInstalled(Context context, String packageName) {
        return VCore.get().n(packageName);
    }

    @Override
    public boolean isAppRunning(String packageName, int userId) {
        return VCore.get().isAppRunning(packageName, userId, false);
    }

    @Override
    public boolean installApp(Context context, String packageName) {
        return VCore.get().n(packageName) || VCore.get().installPackage(packageName).isSuccess;
    }

    @Override
    public void killApp(String packageName, int userId) {
        VCore.get().killApp(packageName, userId);
    }

    @Override
    public boolean isEngineReady() {
        return VCore.get().z();
    }

    @Override
    public void waitForEngine() {
        VCore.get().z();
    }

    @Override
    public boolean isOutsideInstalled(String packageName) {
        return VCore.get().l(packageName);
    }
}
