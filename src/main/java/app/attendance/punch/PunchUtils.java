/*
 * Static helpers of the clock-in. They hold shared flags of a running automatic punch, and read
 * the device, Wi-Fi and location, falling back to empty strings where data is missing so the
 * values can go straight into the signed punch text. They also read the size of the navigation bar
 * from framework resources. The flags are plain static fields shared by every caller in the
 * process.
 */
package app.attendance.punch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.study.account.AccountManager;

import app.main.module.attendance.session.AttendanceSession;
import common.util.NetworkUtils2;

/**
 * Helpers of the clock-in screens and of the automatic clock-in.
 */
public class PunchUtils {

    /**
     * The attendance server's signing secret, which the first commit does not hold; the stand-in
     * server checks no signature.
     */
    private static final String SIGN_KEY = "";

    /** An automatic punch is under way, from the location fix to the server's answer. */
    public static boolean isPunching;
    /** The rules and records are being asked for. */
    public static boolean isQuerying;
    /** Whether automatic punches wait for Wi-Fi or a usable location before asking the server. */
    public static boolean autoPunchEnabled = true;

    public static String getSignKey() {
        return SIGN_KEY;
    }

    public static boolean isAutoPunchEnabled() {
        return autoPunchEnabled;
    }

    /** {model, brand, Android version} of this device. */
    public static String[] getDeviceInfo() {
        return new String[]{Build.MODEL, Build.BRAND, Build.VERSION.RELEASE};
    }

    /** The text a punch is signed over: its fields as [name=value], by name. */
    public static String buildPunchParams(String clockinAddress, int automatic, String datetime, String deptId, int duty,
                                          int seq, String device, String msign, String clockinLngLat, String uid,
                                          String wifiMac, String wifiName) {
        // Fields are written in alphabetical order of their names, not in parameter order, with
        // the fixed sign=officeApp falling between seq and uid. Values go in as given, and a null
        // becomes the text "null". Example: automatic 1 and seq 2 give
        // "[automatic=1][clockinAddress=…]…[seq=2][sign=officeApp]…".
        return "[automatic=" + automatic + "][clockinAddress=" + clockinAddress + "][clockinLngLat=" + clockinLngLat
                + "][datetime=" + datetime + "][deptId=" + deptId + "][device=" + device + "][duty=" + duty
                + "][msign=" + msign + "][seq=" + seq + "][sign=officeApp][uid=" + uid + "][wifiMac=" + wifiMac
                + "][wifiName=" + wifiName + "]";
    }

    /** A signed-in user with a department to clock in for. */
    public static boolean canAutoPunch(Context context) {
        // Guests never punch automatically. While AttendanceSession.deptInfo is null, this stays
        // false.
        return !AccountManager.getInstance().isGuest() && AttendanceSession.deptInfo != null;
    }

    public static boolean isWifiAvailable(Context context) {
        // Inverts NetworkUtils2.isNotWifi, so it follows that helper's meaning of being on Wi-Fi.
        return !NetworkUtils2.isNotWifi(context);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location alone does not make this true. A missing
        // LocationManager gives false.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationAllowed(Context context) {
        // Only fine location is checked, so a grant of coarse location alone gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The Wi-Fi network the device is on, null when it is on none. */
    public static WiFiBean getWifiInfo(Context context) {
        // The application context is used for WifiManager because an activity's WifiManager can
        // hold that activity on older Android versions.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // A null BSSID means the device is not associated with a network, which is treated as no
        // Wi-Fi.
        if (info == null || info.getBSSID() == null) {
            return null;
        }
        // getSSID wraps a readable SSID in double quotes. Every quote is stripped, including any
        // inside the name.
        return new WiFiBean(info.getSSID().replace("\"", ""), info.getBSSID());
    }

    public static String getWifiName(WiFiBean wifi) {
        // Empty rather than null, so the result can go straight into buildPunchParams.
        return wifi == null ? "" : wifi.getName();
    }

    public static String getWifiMac(WiFiBean wifi) {
        return wifi == null ? "" : wifi.getMac();
    }

    /** "latitude,longitude" of the location. */
    public static String getLatLng(BDLocation location) {
        // Latitude first, in BDLocation's coordinates, joined by a comma with no space.
        return location.getLatitude() + "," + location.getLongitude();
    }

    public static String getAddress(BDLocation location) {
        // Empty when the location has no resolved address.
        return location.getAddrStr() == null ? "" : location.getAddrStr();
    }

    /**
     * Whether the device shows a navigation bar at the bottom of the screen.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Reads the framework's own resource; getIdentifier returns 0 when it does not exist,
        // which counts as no bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * The navigation bar's height in pixels, 0 when it is not known.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Looks up the framework dimension by itself, so it can return a height even when
        // hasNavigationBar is false.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
