/*
 * Drives the class-screen projection flow end to end under Robolectric. A course page's command
 * handler starts ProjectorSettingActivity, and a UDP datagram sent to DeviceScanner.DEFAULT_PORT
 * on loopback makes one PC appear in the device list. A tap on that PC connects over TCP to a
 * ServerSocket the test holds on ProjectorBinder.PORT. The test reads one JSON line from that
 * socket, checks that its data field carries the page's command unchanged, replies, and waits
 * until the screen finishes. Each wait pumps the main looper between sleeps, because the app's
 * network work posts its results back to the main thread.
 */
package com.elnoren.mobile.projector.classscreenprojector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.jsbridge.handler.CourseStartProjectorExecutor;
import app.net.module.projector.DeviceScanner;
import app.net.module.projector.ProjectorBinder;

/**
 * A course page's COURSE_START_PROJECTOR opens the classroom projector screen; tapping a PC
 * announced on the LAN sends the page's command to it (a stand-in PC on this machine), and the
 * PC's success answer closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectorSettingActivityTest {

    @Test
    public void coursePageIsProjectedOnTheChosenPc() throws Exception {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>course</body></html>";
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        String command = "{\"cmd\":\"openurl\",\"url\":\"https://course.example/ppt/1\"}";
        // The executor starts the projector screen from the web activity. Its started intent is
        // read back and passed to buildActivity, so the screen gets exactly the extras the
        // executor set.
        new CourseStartProjectorExecutor(web, web.fragment.getWebClient()).handle(command);
        ActivityController<ProjectorSettingActivity> controller = Robolectric.buildActivity(
                ProjectorSettingActivity.class, shadowOf(web).getNextStartedActivity()).setup();
        ProjectorSettingActivity screen = controller.get();

        byte[] announcement = "{\"ip\":\"127.0.0.1\",\"pcname\":\"Room 7\"}".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket pc = new DatagramSocket()) {
            pc.send(new DatagramPacket(announcement, announcement.length,
                    InetAddress.getLoopbackAddress(), DeviceScanner.DEFAULT_PORT));
        }
        ListView list = screen.findViewById(R.id.lvDevices);
        // Up to 50 rounds of 100 ms give the scanner about five seconds to receive the datagram
        // and post the new row.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());

        // The ServerSocket is bound before the tap so the app's connect has a listener to reach.
        // With setSoTimeout, accept fails after 5 seconds instead of waiting forever.
        try (ServerSocket pc = new ServerSocket(ProjectorBinder.PORT)) {
            pc.setSoTimeout(5000);
            // The repeat-tap guard keeps the last tap of every test that ran before in this JVM, on
            // Robolectric's clock, which starts again at 100 ms in each test: move past those taps,
            // and tap again while the guard still drops the tap as one within 500 ms of an earlier one.
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            list.performItemClick(null, 0, 0);
            // The loop has no round limit and ends only once a tap has set projectionManager. Each
            // dropped tap moves the clock 500 ms before the next one.
            while (screen.projectionManager == null) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(500));
                list.performItemClick(null, 0, 0);
            }
            try (Socket session = pc.accept()) {
                JSONObject request = new JSONObject(new BufferedReader(new InputStreamReader(
                        session.getInputStream(), StandardCharsets.UTF_8)).readLine());
                assertEquals(command, request.getString("data"));
                // The reply also ends in a newline, matching the line-based framing of the
                // request.
                session.getOutputStream().write("{\"cmd\":1,\"result\":257}\n".getBytes(StandardCharsets.UTF_8));
                for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        // isFinishing shows the reply was taken as success. destroy then runs the screen's
        // teardown lifecycle once the assertions are done.
        assertTrue(screen.isFinishing());
        controller.destroy();
    }
}
