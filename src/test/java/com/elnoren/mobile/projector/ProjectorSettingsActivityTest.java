/*
 * Opens ProjectorSettingsActivity listening on a free UDP port, announces a PC there, taps the
 * listed PC and builds the connect screen from the started intent. The password field gates the
 * confirm button. Confirming binds ProjectorService, which the test then creates and binds by hand
 * while a local ServerSocket on ProjectorBinder.PORT waits for the connection the service makes.
 */
package com.elnoren.mobile.projector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.net.module.projector.ProjectorBinder;

/**
 * A PC announced on the LAN shows in the projector list; tapping it asks for its password, and
 * confirming connects the projector service to that PC (a stand-in PC on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectorSettingsActivityTest {

    @Test
    public void announcedPcIsListedAndConnected() throws Exception {
        // Binding port 0 lets the system pick a free UDP port. The socket is closed right away so
        // the activity can bind that port, passed to it through the port argument.
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        Bundle args = new Bundle();
        args.putInt("port", port);
        Intent start = new Intent().putExtra("args", args);
        ActivityController<ProjectorSettingsActivity> controller =
                Robolectric.buildActivity(ProjectorSettingsActivity.class, start).setup();
        ProjectorSettingsActivity activity = controller.get();

        byte[] announcement = "{\"ip\":\"127.0.0.1\",\"pcname\":\"Room 101\"}".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket pc = new DatagramSocket()) {
            pc.send(new DatagramPacket(announcement, announcement.length, InetAddress.getLoopbackAddress(), port));
        }
        ListView list = activity.findViewById(R.id.lvDevices);
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());

        // The repeat-tap guard keeps the last tap of every test that ran before in this JVM, on
        // Robolectric's clock, which starts again at 100 ms in each test: move past those taps, and
        // tap again while the guard still drops the tap as one within 500 ms of an earlier one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each dropped tap leaves next null. Moving the clock 500 ms takes the next tap out of the
        // guard's window, and the loop stops at the first tap that starts the connect screen.
        while (next == null) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            list.performItemClick(null, 0, 0);
            next = shadowOf(activity).getNextStartedActivity();
        }
        controller.destroy();
        ProjectorConnectActivity connect =
                Robolectric.buildActivity(ProjectorConnectActivity.class, next).setup().get();
        // The hint embeds the announced pcname, Room 101.
        assertEquals("请输入“Room 101”的密码", ((TextView) connect.findViewById(R.id.tvInputHint)).getText().toString());
        Button confirm = connect.findViewById(R.id.btnRight);
        ((EditText) connect.findViewById(R.id.etPassword)).setText("   ");
        // A password of only spaces leaves confirm disabled, and 1234 enables it.
        assertFalse(confirm.isEnabled());
        ((EditText) connect.findViewById(R.id.etPassword)).setText("1234");
        assertTrue(confirm.isEnabled());

        // The listener is opened before the click so the service finds something on
        // ProjectorBinder.PORT at 127.0.0.1. Try-with-resources closes it when the block ends.
        try (ServerSocket pc = new ServerSocket(ProjectorBinder.PORT)) {
            confirm.performClick();
            assertTrue(connect.isFinishing());
            assertEquals(1, shadowOf(connect.getApplication()).getBoundServiceConnections().size());
            // The bind is recorded but the service is not run, so it is built and bound by hand
            // with the same intent.
            Intent bound = shadowOf(connect.getApplication()).getNextStartedService();
            ProjectorService service = Robolectric.buildService(ProjectorService.class, bound).create().get();
            service.onBind(bound);
            // accept throws SocketTimeoutException if no connection comes within five seconds,
            // which fails the test instead of blocking it.
            pc.setSoTimeout(5000);
            try (Socket session = pc.accept()) {
                assertTrue(session.isConnected());
            }
            service.onUnbind(bound);
        }
    }
}
