/*
 * List item for one package installed in VCore, built from its InstalledAppInfo. The constructor
 * records the package name and sets firstLaunch when user 0 has never launched it. It loads the
 * label and icon through the host PackageManager, using the ApplicationInfo of the first installed
 * user.
 */
package lanvivan.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lody.virtual.remote.InstalledAppInfo;

public class PackageItem extends AppItem {

    public String packageName;
    public Drawable icon;
    public String label;

    public PackageItem(Context context, InstalledAppInfo appInfo) {
        this.packageName = appInfo.packageName;
        this.firstLaunch = !appInfo.isLaunched(0);
        // Index 0 requires at least one installed user; an empty array throws.
        ApplicationInfo applicationInfo = appInfo.getApplicationInfo(appInfo.getInstalledUsers()[0]);
        loadDisplayInfo(context, applicationInfo);
    }

    /**
     * Leaves label and icon null when applicationInfo is null, and prints then swallows any
     * throwable. The label loads first, so a failing loadIcon still keeps the label.
     */
    private void loadDisplayInfo(Context context, ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            this.label = applicationInfo.loadLabel(pm).toString();
            this.icon = applicationInfo.loadIcon(pm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean canLaunch() {
        return true;
    }

    @Override
    public boolean canClearData() {
        return true;
    }

    @Override
    public boolean canOpenSettings() {
        return true;
    }

    @Override
    public boolean canShowInfo() {
        return true;
    }

}
