/*
 * Reads the state of the GPS and network location providers from the system LocationManager; a
 * missing manager counts as disabled.
 */
package app.mobile.main.location.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * The state of the phone's location service.
 */
public class LocationServiceUtils {

    /**
     * High accuracy needs both providers on, so GPS alone returns false.
     */
    public static boolean isHighAccuracyEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Either provider is enough here, so GPS alone returns true.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
