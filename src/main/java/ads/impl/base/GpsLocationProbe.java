/*
 * Gives a GPS verdict from LocationManager. It returns true if the enabled providers include GPS
 * or passive, or if the device lacks the GPS feature. Otherwise it returns true only when the GPS
 * provider is disabled, and it returns false when no location service is available.
 */
package ads.impl.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import java.util.List;

class GpsLocationProbe {

    static boolean isGpsBlocked(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        // getProviders(true) lists only providers that are currently enabled.
        List<String> providers = locationManager.getProviders(true);

        boolean hasGpsProvider = providers.contains(LocationManager.GPS_PROVIDER);
        boolean hasPassiveProvider = providers.contains(LocationManager.PASSIVE_PROVIDER);

        if (hasGpsProvider || hasPassiveProvider) {
            return true;
        }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return true;
        }

        // Reached only when GPS hardware exists but neither the GPS nor the passive provider is in
        // the enabled list.
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
