package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The chapter editor, opened by a page's CLIENT_SPECIAL_EDIT, lists a course's chapters as a tree,
 * and a reordered list is posted back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSubjectActivityTest {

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
    public void reorderedChaptersArePosted() throws Exception {
        // The nodes arrive flat and out of order. parentnodeid places Lenses under Optics and
        // Focus under Lenses, and indexorder ranks siblings, so Optics (1) comes before Waves (2)
        // even though it is listed second.
        server.put("mooc1-api.example/subject/list", "{\"result\":1,\"data\":[{\"knowledge\":{\"data\":["
                + "{\"id\":1,\"name\":\"Waves\",\"layer\":1,\"indexorder\":2},"
                + "{\"id\":2,\"name\":\"Optics\",\"layer\":1,\"indexorder\":1},"
                + "{\"id\":3,\"name\":\"Lenses\",\"layer\":2,\"indexorder\":1,\"parentnodeid\":2},"
                + "{\"id\":4,\"name\":\"Focus\",\"layer\":3,\"indexorder\":1,\"parentnodeid\":3}]}}]}");
        server.put("mobilelearn.example/knowledge/sort", "{\"result\":1}");
        WebViewerParams page = new WebViewerParams();
        page.html = "<html><body>page</body></html>";
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", page)).setup().get();
        web.fragment.new JsInterfaceBridge().postNotification("CLIENT_SPECIAL_EDIT", "{\"specialTitle\":\"Physics\",\"specialId\":\"77\"}");
        // postNotification hands its work to the main looper, so the looper must be idled before
        // the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(web).getNextStartedActivity();
        EditSubjectActivity activity = Robolectric.buildActivity(EditSubjectActivity.class, intent).setup().get();
        // The loop waits on chapters, the list the background load fills, and pumps the looper so
        // the posted result is applied.
        for (int i = 0; i < 100 && activity.chapters.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four nodes came but only three rows show: the layer-3 node Focus is absent, and Lenses
        // sits right after its parent Optics.
        assertEquals(3, activity.chapterAdapter.getCount());
        assertEquals("Optics", activity.chapters.get(0).getName());
        assertEquals("Lenses", activity.chapters.get(1).getName());
        assertEquals("Waves", activity.chapters.get(2).getName());

        // Dropping row 2 (Waves) at position 1 gives the order Optics, Waves, Lenses.
        activity.chapterListView.drop(2, 1);
        activity.rightButton.performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        StandInServer.Recorded sent = null;
        for (StandInServer.Recorded each : server.requests()) {
            if (each.path.equals("knowledge/sort")) {
                sent = each;
            }
        }
        assertEquals("77", sent.fields.get("courseid"));
        // The data field is itself a JSON string. It holds an object whose data array lists the
        // nodes in posted order.
        JSONArray order = new org.json.JSONObject(sent.fields.get("data")).getJSONArray("data");
        // Ids 2, 1 and 3 are Optics, Waves and Lenses, the order after the drop.
        assertEquals(2, order.getJSONObject(0).getLong("id"));
        assertEquals(1, order.getJSONObject(1).getLong("id"));
        assertEquals(3, order.getJSONObject(2).getLong("id"));
    }
}
