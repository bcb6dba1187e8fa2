/*
 * Runs CreateGroupActivity in the two modes that its starting extras select: with courseid,
 * clazzid and clazzname it renames a class, and with courseid alone it creates one. Each test
 * types a name, taps the toolbar's right action, and polls the main looper until the activity
 * finishes. It then checks the outcome through the requests the StandInServer recorded and the
 * result or started intent. No login is set up here; only the server URL property is set before
 * each test and cleared afterwards.
 */
package com.elnoren.mobile.course.grouptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * Renaming a class: the new name is checked with the course server, then saved there, and goes
 * back to the caller; a new class is created there and its QR code shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Set before the activity is built and cleared in stopServer, since the property is
        // JVM-wide.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aRenamedClassIsCheckedSavedAndHandedBack() throws Exception {
        // The name check has to pass before the update is sent.
        server.put("mobilelearn.example/gas/clazz/checkname", "{\"status\":true}");
        server.put("mobilelearn.example/gas/clazz/update", "{\"status\":true}");
        // The existing clazzid and clazzname make the screen a rename of k1.
        Intent intent = new Intent().putExtra("courseid", "c1").putExtra("clazzid", "k1").putExtra("clazzname", "Class 1");
        ActivityController<CreateGroupActivity> controller =
                Robolectric.buildActivity(CreateGroupActivity.class, intent).setup();
        CreateGroupActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.et_class_name)).setText("Class 2");
        // The right action starts the check and then the save.
        activity.toolbar.getRightAction().performClick();

        // Up to 100 rounds of 50 ms, idling the main looper so that server callbacks reach the
        // activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new name is handed back to the caller in the result intent.
        assertEquals("Class 2", shadowOf(activity).getResultIntent().getStringExtra("clazzname"));
        StandInServer.Recorded update = server.request("mobilelearn.example/gas/clazz/update");
        // The recorded path holds only the part after the host used as the key in put.
        assertEquals("gas/clazz/update", update.path);
        // The class id travels in the query string, not in the form fields.
        assertTrue(update.query.contains("clazzid=k1"));
    }

    @Test
    public void aNewClassIsCreatedAndItsQrCodeShown() throws Exception {
        server.put("mobilelearn.example/gas/clazz/checkname", "{\"status\":true}");
        // The create answer supplies the new class id, its name and its invite code.
        server.put("mobilelearn.example/gas/clazz/create",
                "{\"status\":true,\"clazzId\":\"k9\",\"clazzName\":\"Class 9\",\"inviteCode\":\"INV9\"}");
        Intent intent = new Intent().putExtra("courseid", "c1");
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_class_name)).setText("Class 9");
        activity.toolbar.getRightAction().performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // After creating the class, the activity starts CourseQrCodeActivity with the new id k9
        // and a CourseQrCode holding the invite code INV9.
        Intent qr = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("k9", qr.getStringExtra("clazzid"));
        assertEquals("INV9", ((CourseQrCode) qr.getParcelableExtra("ClassQRCode")).getInvitecode());
        // The course id travels in the query of the create request.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("gas/clazz/create") && r.query.contains("courseid=c1")));
    }
}
