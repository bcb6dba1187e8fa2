/*
 * Runs a teach plan from the JS bridge handler through to the note detail screen, against a local
 * server. The test stages the plan reply and lets TeachPlanOpenClient start an activity from a
 * bare host activity. It then builds ShowNoteActivity from that intent and polls until its
 * NoteDetailFragment holds the fetched plan. It checks the request's query, the plan title, the
 * hidden views and the head info the editor gets. The app finds the server through a system
 * property that is set before each test and cleared after it.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.jsbridge.handler.TeachPlanOpenClient;
import app.net.ApiUrls;
import server.StandInServer;

/** A teach plan opened by the JS handler CLIENT_OPEN_TEACH_PLAN shows the plan from the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailPlansTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The system property must hold the server's URL before any screen is built, so that
        // ApiUrls sends the plan request here.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so a later test never sees an address
        // that points at a closed server.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aTeachPlanOpenedByTheHandlerShowsThePlanFromTheServer() throws Exception {
        server.put("mobilelearn.example/teachPlan", "{\"result\":1,\"data\":{\"plan\":{\"title\":\"Week 4 plan\","
                + "\"content\":\"Open with a quiz\",\"puid\":\"2\",\"createName\":\"Ann\"},"
                + "\"operation\":{\"update\":1,\"delete\":1}}}");
        // A bare activity is enough to host the handler; the test only needs the intent it starts.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new TeachPlanOpenClient(page, null).handle("{\"courseId\":\"c1\",\"classId\":\"k1\",\"title\":\"Plans\",\"uuid\":\"tp-1\"}");
        // The handler starts the note screen instead of showing the plan itself. This intent
        // carries the course, class, title and uuid into ShowNoteActivity.
        Intent open = shadowOf(page).getNextStartedActivity();

        ShowNoteActivity activity = Robolectric.buildActivity(ShowNoteActivity.class, open).setup().get();
        NoteDetailFragment fragment = (NoteDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // The fetch finishes off the main thread. Each pass sleeps 50 ms and then runs the posted
        // main-thread work, so the wait is bounded at 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && fragment.teachPlanData == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Shows how the handler's fields map to the query: courseId c1 and uuid tp-1 become
        // courseId=c1&teachPlanId=tp-1.
        assertEquals("courseId=c1&teachPlanId=tp-1", server.request("mobilelearn.example/teachPlan").query);
        assertEquals("Week 4 plan", fragment.teachPlanData.getPlan().getTitle());
        // A plan shows in the editor alone: the note's more menu and loading view are gone.
        assertEquals(View.GONE, fragment.actionView.getVisibility());
        assertEquals(View.GONE, fragment.loadingView.getVisibility());

        // The server allows both delete and edit (1), so the editor head allows both (0).
        NoteDetailFragment.fillEditorContent(fragment, false, null);
        // headInfo is serialized with Gson so its flags can be matched as JSON text. The whole
        // JSON is the failure message.
        String head = new Gson().toJson(fragment.headInfo);
        assertTrue(head, head.contains("\"hasDelete\":0") && head.contains("\"hasEdit\":0"));
    }
}
