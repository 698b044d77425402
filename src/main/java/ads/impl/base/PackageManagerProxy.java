package ads.impl.base;

import android.content.pm.PackageInfo;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.remote.InstalledAppInfo;

/**
 * Package lookups inside the virtual space, per user.
 */
public class PackageManagerProxy {

    private static final PackageManagerProxy instance = new PackageManagerProxy();

    public static PackageManagerProxy getInstance() {
        return instance;
    }

    /** Null when the package is not installed in the virtual space for that user. */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        InstalledAppInfo info = VCore.get().b(packageName, flags);
        return info == null ? null : info.getPackageInfo(userId);
    }
}
