/*
 * Asks for a Wi-Fi scan only when Wi-Fi is switched on; with Wi-Fi off or no WifiManager, the call
 * does nothing. The scan runs asynchronously, so its results are not ready when init returns.
 */
package app.attendance.punch;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The device's Wi-Fi as the clock-in reads it.
 */
public class WifiHelper {

    /** Asks for a fresh scan, so that the network the device is on is known. */
    public static void init(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null && manager.isWifiEnabled()) {
            manager.startScan();
        }
    }
}
