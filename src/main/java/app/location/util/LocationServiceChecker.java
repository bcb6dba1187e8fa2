/*
 * Static checks of the location setup: whether the GPS provider alone is enabled, whether GPS or
 * the network provider is enabled, and whether the app holds fine or coarse location permission.
 */
package app.location.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the device's location service is on, and how precisely, and whether the app may use it.
 */
public class LocationServiceChecker {

    /**
     * True when satellite positioning is on.
     */
    public static boolean isPreciseLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device without a location service yields a null manager, which counts as disabled
        // rather than throwing.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when any positioning (satellite or network) is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasLocationPermission(Context context) {
        // Either grant is enough, so a user who allowed only coarse location still gets true here.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
