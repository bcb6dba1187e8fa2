/*
 * Runs the projector picker end to end on the loopback interface. A canned courseware file is
 * served over HTTP, a UDP datagram announces a PC on DeviceScanner's port, and a plain
 * ServerSocket on ProjectorBinder.PORT plays the PC. Once the device is listed, a tap starts the
 * download. The PC side then accepts the connection, reads the framed upload and replies with an
 * int, and the activity must finish with that device as its result. Every wait is a bounded poll
 * that sleeps briefly and drains the main looper, since the network work runs off the main thread.
 */
package com.elnoren.mobile.fanya.coursescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.projector.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.net.ApiUrls;
import app.net.module.projector.DeviceScanner;
import app.net.module.projector.ProjectorBinder;
import server.StandInServer;

/**
 * Tapping a PC announced on the LAN downloads the courseware from the server and sends it to that
 * PC (a stand-in PC on this machine); once the PC has opened it the chosen PC is the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectorSettingsActivityTest {

    @Test
    public void downloadsTheCoursewareAndSendsItToTheTappedPc() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        server.put("cdn.example/lesson.ppt", "PPTDATA");
        Intent start = new Intent().putExtra("url", "https://cdn.example/lesson.ppt").putExtra("filetype", "ppt");
        ActivityController<ProjectorSettingsActivity> controller =
                Robolectric.buildActivity(ProjectorSettingsActivity.class, start).setup();
        ProjectorSettingsActivity activity = controller.get();
        // The PC socket listens before the tap so the binder's connection can be accepted. Both
        // sockets close when the try ends.
        try (ServerSocket pc = new ServerSocket(ProjectorBinder.PORT);
             DatagramSocket announcer = new DatagramSocket()) {
            byte[] announcement = "{\"ip\":\"127.0.0.1\",\"pcname\":\"Room 101\"}".getBytes(StandardCharsets.UTF_8);
            // Sent to the loopback address on the scanner's default port. The ip in the JSON
            // points the binder back at this machine.
            announcer.send(new DatagramPacket(announcement, announcement.length,
                    InetAddress.getLoopbackAddress(), DeviceScanner.DEFAULT_PORT));
            ListView list = activity.findViewById(R.id.lvDevices);
            // Up to 50 rounds of 20 ms for the scanner to receive the packet and fill the adapter.
            for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
                idle();
            }
            assertEquals(1, list.getAdapter().getCount());

            // Move past the repeat-tap guard's earlier taps (see the projector list's test).
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            list.performItemClick(null, 0, 0);
            // If the guard swallowed the tap, each retry advances the shadow clock by 500 ms and
            // taps again, until downloadTask is set.
            while (activity.downloadTask == null) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(500));
                list.performItemClick(null, 0, 0);
            }

            // A 100 ms accept timeout lets the loop drain the looper between tries, instead of
            // blocking while the main thread's work waits.
            pc.setSoTimeout(100);
            Socket session = null;
            for (int i = 0; i < 100 && session == null; i++) {
                try {
                    session = pc.accept();
                } catch (SocketTimeoutException e) {
                    idle();
                }
            }
            try (Socket s = session) {
                // Reads block for at most 5 s.
                s.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                for (int i = 0; i < 100 && in.available() == 0; i++) {
                    idle();
                }
                // The frame is read in the order it is written: two ints, a UTF file name ending
                // in .ppt, a long length, then exactly that many bytes. Those bytes must equal the
                // body the server served.
                assertEquals(4, in.readInt());
                assertEquals(-1, in.readInt());
                assertTrue(in.readUTF().endsWith(".ppt"));
                byte[] file = new byte[(int) in.readLong()];
                in.readFully(file);
                assertEquals("PPTDATA", new String(file, StandardCharsets.UTF_8));
                new DataOutputStream(s.getOutputStream()).writeInt(12);
                for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                    idle();
                }
            }
        } finally {
            // Runs even when an assertion above fails. The result is checked afterwards through
            // the shadow, which still holds it.
            controller.destroy();
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Device chosen = shadowOf(activity).getResultIntent().getParcelableExtra("device");
        assertEquals("Room 101", chosen.getPcname());
    }

    /**
     * Sleeps 20 ms to give the background threads time, then runs everything posted to the main
     * looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
