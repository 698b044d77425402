/*
 * Returns true when the enabled providers include network, when the device lacks the
 * network-location feature, or when the network provider is disabled; a missing LocationManager
 * gives false. The || chain stops at the first true term, so isProviderEnabled is queried only
 * when the first two terms are false.
 */
package ads.impl.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import java.util.List;

class NetworkLocationProbe {

    static boolean isNetworkLocationBlocked(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        // getProviders(true) lists only providers that are currently enabled.
        List<String> providers = locationManager.getProviders(true);

        boolean hasNetworkProvider = providers.contains(LocationManager.NETWORK_PROVIDER);
        return hasNetworkProvider || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK) || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
