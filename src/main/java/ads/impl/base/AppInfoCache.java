/*
 * Keeps one shared map from package name to PackageItem, filling each entry on first request from
 * the VCore lookup and returning the stored item afterwards. Reads and writes both lock the map. A
 * package the lookup cannot find returns null and is not stored, so it is looked up again on every
 * request.
 */
package ads.impl.base;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.remote.InstalledAppInfo;

import lanvivan.AppContext;
import lanvivan.models.PackageItem;

import java.util.HashMap;
import java.util.Map;

public class AppInfoCache {

    private static final AppInfoCache instance = new AppInfoCache();

    public static AppInfoCache getInstance() {
        return instance;
    }

    private final Map<String, PackageItem> infoCache = new HashMap<>();

    public PackageItem getAppInfo(String packageName) {
        synchronized (infoCache) {
            PackageItem info = infoCache.get(packageName);
            if (info == null) {
                // loadAppInfo locks infoCache again; Java monitors are reentrant, so this thread
                // already holding the lock does not block.
                info = loadAppInfo(packageName);
            }
            return info;
        }
    }

    private PackageItem loadAppInfo(String packageName) {
        InstalledAppInfo item = VCore.b().b(packageName, 0);
        if (item != null) {
            PackageItem info = new PackageItem(AppContext.getContext(), item);
            synchronized (infoCache) {
                infoCache.put(packageName, info);
            }
            return info;
        }
        return null;
    }
}
