/*
 * Drives the whole Wi-Fi clock-in from the JS bridge. The test sets the shadowed Wi-Fi connection,
 * active network, location permission and GPS fix. It registers server answers for the rules, the
 * day's punch list, the Wi-Fi check and the clock-in, then hands OpenWifiPunchClockExecutor a
 * request from a WebAppViewerActivity. The work runs in the background, so the test polls the main
 * looper until the "Clocked in" toast shows. It then checks the stored last punch time and the
 * query of the recorded clockin request.
 */
package app.attendance.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import app.jsbridge.handler.OpenWifiPunchClockExecutor;
import app.main.module.attendance.session.AttendanceSession;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * Opening the Wi-Fi punch clock (CLIENT_OPEN_WIFIPUNCHCLOCK) makes the automatic clock-in: it loads the rules and the
 * day's punches, checks the Wi-Fi and the place with the server and submits a signed clock-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchManagerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        // These statics are set during the punch flow and would otherwise carry over into the next
        // test.
        AttendanceSession.deptInfo = null;
        PunchManager.instance = null;
        // The location finder keeps the first context it is given; the next test's application has its own.
        ReflectionHelpers.setStaticField(LocationUtils.class, "instance", null);
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void clocksInOverTheOfficeWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Office");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        // The BSSID set here is what must appear, URL-encoded, as wifiMac in the clock-in query.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A connected TYPE_WIFI network is made active so the flow sees the device as on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The location grant and the simulated GPS fix supply the 39.9 and 116.3 that the test
        // expects in clockinLngLat.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.3);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The rules give one schedule with two punch times. The empty clockinList that follows
        // means no punch is done yet, and the query must later carry seq=1.
        server.put("attendance.service.example/attendance/rules", "{\"result\":1,\"data\":{\"attendSchedule\":"
                + "{\"scheduleNum\":1,\"punchCountStatus\":1,\"punchTimes\":[\"23:59\",\"23:59\"]}}}");
        server.put("attendance.service.example/attendance/clockin/list", "{\"result\":1,\"data\":{\"clockinList\":[]}}");
        server.put("attendance.service.example/attendance/wifi/verify", "{\"result\":1,\"data\":{\"result\":1}}");
        // The clockinDate in this reply is what PunchPrefs must store as the last punch time, as
        // checked below.
        server.put("attendance.service.example/attendance/clockin", "{\"result\":1,\"data\":{\"punch\":{\"seq\":1,"
                + "\"duty\":1,\"clockinDate\":1700000000000}}}");

        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        // The executor needs a real activity and its fragment's web client; params.html gives the
        // viewer a page to show without loading a URL.
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // deptId 5 in this request must come back as deptId=5 in the clock-in query.
        new OpenWifiPunchClockExecutor(web, web.fragment.getWebClient())
                .handle("{\"url\":\"https://office.example/punch\",\"title\":\"Clock in\",\"deptId\":5}");
        // Waits up to 200 × 50 ms = 10 s, idling the main looper each round so that posted
        // callbacks and the toast can run.
        for (int i = 0; i < 200 && !"Clocked in".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Clocked in", ShadowToast.getTextOfLatestToast());
        assertEquals(1700000000000L, PunchPrefs.getLastPunchTime(app));
        String punch = null;
        // Keeps the query of the last matching request. endsWith skips attendance/clockin/list,
        // because that path does not end in attendance/clockin.
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.endsWith("attendance/clockin")) {
                punch = request.query;
            }
        }
        // The query is URL-encoded, so each colon of the MAC shows as %3A and the comma between
        // the two coordinates as %2C; enc= checks only that the field is present, not its value.
        assertTrue(punch, punch.contains("wifiMac=aa%3Abb%3Acc%3Add%3Aee%3Aff") && punch.contains("deptId=5")
                && punch.contains("seq=1") && punch.contains("clockinLngLat=39.9%2C116.3") && punch.contains("enc="));
    }
}
