/*
 * Both public checks go through activeNetwork, which answers null for a null context, a missing
 * connectivity service or no active network.
 */
package common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system about the network connection.
 */
public class NetworkUtils2 {

    /** True when a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /** True unless a Wi-Fi network is connected. */
    public static boolean isNotWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Every unclear case counts as not Wi-Fi: no context, no network, a network still
        // connecting, or a mobile one.
        return info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
