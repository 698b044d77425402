package ads.impl.base;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Helper class for querying the platform versions.
 */
public class ProtocolVersionHelper {
    private static final String TAG = "ProtocolVersionHelper";
    private static final String CONTENT_SCHEME = "content://";
    private static final String PROVIDER_SUFFIX = ".provider.PlatformProvider";
    private static final String VERSIONS_PATH_SUFFIX = PROVIDER_SUFFIX + "/versions";
    private static final String COLUMN_VERSION = "version";

    private static final Map<String, TreeSet<Integer>> versionCache = new HashMap<String, TreeSet<Integer>>();

    private static Uri buildVersionsUri(String packageName) {
        return Uri.parse(CONTENT_SCHEME + packageName + VERSIONS_PATH_SUFFIX);
    }

    /**
     * Synchronously query platform versions from the existing platform apk.
     *
     * @param context     Context.
     * @param packageName package whose platform provider is queried.
     * @return TreeSet of the versions the provider reports, empty if none.
     */
    public static TreeSet<Integer> queryVersions(Context context, String packageName) {
        TreeSet<Integer> versions = new TreeSet<>();
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{COLUMN_VERSION};
        Uri uri = buildVersionsUri(packageName);

        Cursor cursor = null;
        try {
            // The provider is resolved first, so a missing provider yields an empty set without a
            // query. Resolve and query errors are logged, not thrown.
            PackageManager packageManager = context.getPackageManager();
            String auth = packageName + PROVIDER_SUFFIX;
            ProviderInfo providerInfo = null;
            try {
                providerInfo = packageManager.resolveContentProvider(auth, 0);
            } catch (RuntimeException e) {
                Logger.error(TAG, "Failed to query content resolver.", e, new Object[0]);
            }
            if (providerInfo != null) {
                try {
                    cursor = contentResolver.query(uri, projection, null, null, null);
                } catch (NullPointerException | SecurityException | IllegalArgumentException npe) {
                    Logger.warn(TAG, "Failed to query content resolver.");
                }
                // Each row adds one version; the TreeSet drops duplicates and keeps them
                // ascending.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        versions.add(cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION)));
                    }
                }
            }
        } finally {
            // Closed on every path, including when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return versions;
    }
}
