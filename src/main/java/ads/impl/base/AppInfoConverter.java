package ads.impl.base;

import com.lody.virtual.remote.InstalledAppInfo;

/**
 * Picks the virtual-space user for a new copy of an installed app.
 */
public class AppInfoConverter {

    /** The lowest user id the package is not installed for yet. */
    public static int nextUserId(InstalledAppInfo info) {
        int userId = 0;
        while (info.isInstalled(userId)) {
            userId++;
        }
        return userId;
    }
}
