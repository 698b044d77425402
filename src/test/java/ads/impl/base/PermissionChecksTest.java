package ads.impl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;

import lanvivan.AppContext;
import lanvivan.AppTestRunner;

/** Permission status checks and the probes that tell whether a granted permission really works. */
@RunWith(AppTestRunner.class)
public class PermissionChecksTest {

    /** Answers every query with one row and every insert with row 1, as a provider that lets the app in. */
    public static class OpenProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[projection.length]);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public int delete(Uri uri, String s, String[] a) { return 1; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void permissionStatusFollowsOverlayUsageAccessAndAccessibilityGrants() throws Exception {
        Context context = AppContext.getContext();
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(2, PermissionChecker.getPermissionStatus(context, 1, 3));
        assertEquals(2, PermissionChecker.getPermissionStatus(context, 10, 3));
        assertEquals(2, PermissionChecker.getPermissionStatus(context, 12, 3));
        assertEquals(7, PermissionChecker.getPermissionStatus(context, 99, 7));

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(3, PermissionChecker.getPermissionStatus(context, 1, 3));

        // Usage access needs recorded usage and the app-op allowed.
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(context.getPackageName()).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).build());
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(2, PermissionChecker.getPermissionStatus(context, 10, 3));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals(3, PermissionChecker.getPermissionStatus(context, 10, 3));

        // Accessibility: switched on, and this app's service listed among the enabled ones.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.A:" + context.getPackageName() + "/" + AccessibilityServiceNames.SERVICE_NAME);
        assertEquals(2, PermissionChecker.getPermissionStatus(context, 12, 3));
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertEquals(3, PermissionChecker.getPermissionStatus(context, 12, 3));
    }

    @Test
    public void contentProbesPassOnlyWhenTheProviderAnswers() {
        Context context = AppContext.getContext();
        assertFalse(CalendarProbe.canReadCalendars(context));
        assertFalse(CallLogProbe.canReadCallLog(context));
        assertFalse(ContactsProbe.canReadContacts(context));

        for (String authority : Arrays.asList("com.android.calendar", "call_log", "com.android.contacts")) {
            Robolectric.setupContentProvider(OpenProvider.class, authority);
        }
        assertTrue(CalendarProbe.canReadCalendars(context));
        assertTrue(CallLogProbe.canReadCallLog(context));
        assertTrue(CallLogWriteProbe.canWriteCallLog(context));
        assertTrue(ContactsProbe.canReadContacts(context));
    }

    @Test
    public void cameraAndLocationProbes() {
        Context context = AppContext.getContext();
        assertTrue(CameraProbe.canUseCamera(context));

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(GpsLocationProbe.isGpsBlocked(context));
        assertTrue(NetworkLocationProbe.isNetworkLocationBlocked(context));
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        assertTrue(GpsLocationProbe.isGpsBlocked(context));
    }

    @Test
    public void deviceBlocklistMatchesBrandAndModel() {
        ShadowBuild.setBrand("oppo");
        ShadowBuild.setModel("Oppo R9s");
        assertTrue(DeviceBlocklist.R9sModelCheck.isR9s());
        assertFalse(DeviceBlocklist.BlocklistCheck.isListedDevice());
        DeviceBlocklist.blockedDevices.add(new String[]{"OPPO", "OPPO R9S"});
        assertTrue(DeviceBlocklist.BlocklistCheck.isListedDevice());
        DeviceBlocklist.blockedDevices.clear();
        ShadowBuild.setModel("R11");
        assertFalse(DeviceBlocklist.R9sModelCheck.isR9s());
    }
}
