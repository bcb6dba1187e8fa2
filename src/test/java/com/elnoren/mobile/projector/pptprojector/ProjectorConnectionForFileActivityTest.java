/*
 * Checks the PPT projection protocol against a plain ServerSocket on ProjectorBinder.PORT. The
 * activity opens one connection to upload the file, a second to pull the slides, and a third to
 * send a page command after a swipe. Upload fields are read with DataInputStream in the order the
 * app writes them, so the asserts also pin the wire format: two ints, the file name in modified
 * UTF-8, the length as a long, then the raw bytes. The accept and idle helpers alternate short
 * socket timeouts with main-looper pumping, since the activity's results reach the main thread
 * through its looper.
 */
package com.elnoren.mobile.projector.pptprojector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.projector.Device;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import app.net.module.projector.ProjectorBinder;

@RunWith(RobolectricTestRunner.class)
public class ProjectorConnectionForFileActivityTest {

    @Test
    public void sendsThePptShowsTheReturnedSlidesAndTurnsPages() throws Exception {
        File ppt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson.ppt");
        try (FileOutputStream out = new FileOutputStream(ppt)) {
            // Three bytes keep the upload small and exact: the long length read below must be 3,
            // and readFully consumes exactly those bytes.
            out.write(new byte[] {1, 2, 3});
        }
        Intent intent = new Intent()
                .putExtra("device", new Gson().fromJson("{\"ip\":\"127.0.0.1\",\"pcname\":\"Room 101\"}", Device.class))
                .putExtra("filepath", ppt.getPath());

        // The stand-in PC: it takes the file, answers two pages and sends the two slides.
        try (ServerSocket pc = new ServerSocket(ProjectorBinder.PORT)) {
            // The 100 ms timeout makes accept return often, so the helper can pump the main looper
            // between attempts.
            pc.setSoTimeout(100);
            ProjectorConnectionForFileActivity activity =
                    Robolectric.buildActivity(ProjectorConnectionForFileActivity.class, intent).setup().get();
            try (Socket session = accept(pc)) {
                DataInputStream in = new DataInputStream(session.getInputStream());
                // available() is polled before the blocking reads, so the main looper keeps
                // running until the app's first bytes arrive.
                for (int i = 0; i < 100 && in.available() == 0; i++) {
                    idle();
                }
                // The first int must be 4 and the second -1. They are matched as the app writes
                // them, not interpreted.
                assertEquals(4, in.readInt());
                assertEquals(-1, in.readInt());
                assertEquals("lesson.ppt", in.readUTF());
                assertEquals(3, in.readLong());
                in.readFully(new byte[3]);
                // The int written back is the page count, 2. The app must then open a second
                // connection and send the same 2, as the next assertion expects.
                new DataOutputStream(session.getOutputStream()).writeInt(2);
                try (Socket images = accept(pc)) {
                    assertEquals(2, new DataInputStream(images.getInputStream()).readInt());
                    DataOutputStream out = new DataOutputStream(images.getOutputStream());
                    for (int page = 0; page < 2; page++) {
                        // Each slide is framed as an int length of 1 followed by that one byte,
                        // here the page index 0 or 1.
                        out.writeInt(1);
                        out.write(page);
                    }
                    TextView pageText = activity.findViewById(R.id.tv_projector_page);
                    // The loop waits only until the label has any text. The expected text then
                    // ends in 2/2, matching the page count answered above.
                    for (int i = 0; i < 50 && pageText.getText().length() == 0; i++) {
                        idle();
                    }
                    assertEquals("下一页:  2/2", pageText.getText().toString());
                }
            }

            // A swipe from right to left asks the PC for the next page.
            long now = SystemClock.uptimeMillis();
            // A down event at x=300 and an up event at x=100 on the same y make a 200-pixel
            // leftward swipe, with both events stamped at the same time.
            activity.findViewById(R.id.image_projector_show)
                    .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
            activity.findViewById(R.id.image_projector_show)
                    .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
            try (Socket command = accept(pc)) {
                // The command connection gets its own 100 ms timeout, so readInt cannot block the
                // test without limit.
                command.setSoTimeout(100);
                DataInputStream in = new DataInputStream(command.getInputStream());
                for (int i = 0; i < 100 && in.available() == 0; i++) {
                    idle();
                }
                // After the swipe the app must send a single int, 19.
                assertEquals(19, in.readInt());
            }
        }
    }

    /** Accepts the app's next connection, running the main thread's work while waiting. */
    private static Socket accept(ServerSocket pc) throws Exception {
        // 50 tries, each a 100 ms accept timeout plus a 20 ms idle, give the app roughly six
        // seconds to connect.
        for (int i = 0; i < 50; i++) {
            try {
                return pc.accept();
            } catch (SocketTimeoutException e) {
                idle();
            }
        }
        throw new AssertionError("the app did not connect");
    }

    /**
     * The 20 ms sleep lets background threads post their work before idle runs everything queued
     * on the main looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
