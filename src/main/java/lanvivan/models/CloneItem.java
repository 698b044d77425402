/*
 * List item for one cloned copy of a package, tied to a user id. The constructor copies the label
 * and package name from a PackageItem and looks up the InstalledAppInfo through VCore. firstLaunch
 * is set from whether that user has launched the package. getPosition returns the user id, and
 * every capability flag is true.
 */
package lanvivan.models;

import android.graphics.drawable.Drawable;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.remote.InstalledAppInfo;

public class CloneItem extends AppItem {

    public InstalledAppInfo appInfo;
    public Drawable icon;
    public String label;
    public String packageName;
    public int userId;

    public CloneItem(PackageItem appModel, int userId) {
        this.userId = userId;
        // The next line dereferences this lookup, so the package must be known to VCore.
        this.appInfo = VCore.b().b(appModel.packageName, 0);
        this.firstLaunch = !appInfo.isLaunched(userId);
        if (appModel.icon != null) {
            // newDrawable gives this item its own Drawable that shares the source's constant
            // state, so bounds or alpha set here leave the PackageItem icon alone. With no icon or
            // no constant state, icon stays null.
            Drawable.ConstantState constantState = appModel.icon.getConstantState();
            if (constantState != null) {
                icon = constantState.newDrawable();
            }
        }
        this.label = appModel.label;
        this.packageName = appModel.packageName;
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

    @Override
    public int getPosition() {
        return userId;
    }
}
