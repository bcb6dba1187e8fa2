/*
 * Checks that AddSubjectUnitActivity posts a new unit to subject/addChapter on a StandInServer and
 * finishes with RESULT_OK once the server answers status true. The course and chapter ids come in
 * as intent extras and must come back as form fields, and the typed name must arrive trimmed.
 * Before and After start the server and point ApiUrls.SERVER_PROPERTY at it, then clear the
 * property and stop the server.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * A unit named on the screen is added under its chapter on the server, and the screen closes with
 * success once the server takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSubjectUnitActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void namedUnitIsAddedUnderItsChapter() throws Exception {
        server.put("mooc1-api.example/subject/addChapter", "{\"status\":true}");
        Intent intent = new Intent().putExtra("courseId", "c-7").putExtra("chapterId", "k-3");
        AddSubjectUnitActivity activity = Robolectric.buildActivity(AddSubjectUnitActivity.class, intent).setup().get();

        // The right button starts disabled while the name field is still empty.
        assertFalse(activity.findViewById(R.id.btnRight).isEnabled());
        ((EditText) activity.findViewById(R.id.et_name)).setText("  Unit 1 ");
        activity.findViewById(R.id.btnRight).performClick();
        // Up to 100 rounds of 50 ms give the request and the finish about five seconds.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        StandInServer.Recorded request = null;
        // If several requests hit subject/addChapter, the last one recorded is the one checked.
        for (StandInServer.Recorded recorded : server.requests()) {
            if (recorded.path.equals("subject/addChapter")) {
                request = recorded;
            }
        }
        // The name was typed with two leading spaces and one trailing space, and the field must
        // hold it trimmed.
        assertEquals("Unit 1", request.fields.get("chapterName"));
        assertEquals("k-3", request.fields.get("knowledgeId"));
        assertEquals("c-7", request.fields.get("courseId"));
    }
}
