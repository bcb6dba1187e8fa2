/*
 * Tests the resource picker started from the recorder editor. The StandInServer answers the search
 * with two documents. The picker's list is polled until its adapter arrives, and the second item
 * is ticked and submitted. The picker's result is handed to the editor, whose web view must then
 * have been told through the JS bridge to insert that document.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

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
 * The recorder editor's resource picker lists the question bank's first page; the ticked item
 * comes back under "1101" and goes into the editor's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectResourceActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Routes the app's requests to this server, so the search request and its fields can be
        // read back.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void ticksGoBackIntoTheRecorderEditorsPage() throws Exception {
        // Two documents, d1 "Triangles" and d2 "Circles", make the list's two items in that order.
        server.put("search.example/newnote/search2", "{\"statu\":true,\"data\":{\"gsd_baidutiku\":{\"documentcontent\":["
                + "{\"documentId\":\"d1\",\"basic_title\":\"Triangles\"},{\"documentId\":\"d2\",\"basic_title\":\"Circles\"}]}}}");
        SelectNoteTypeActivity hub = Robolectric.buildActivity(SelectNoteTypeActivity.class).setup().get();
        hub.findViewById(R.id.voice_note_btn).performClick();
        RecorderEditorActivity editor = Robolectric.buildActivity(RecorderEditorActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.insert_resource_btn).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        SubjectResourceActivity activity = Robolectric.buildActivity(SubjectResourceActivity.class, picker).setup().get();
        ListView list = activity.findViewById(R.id.subject_res_listview_all);
        // The adapter is set only after the search answer arrives from background work, so the
        // loop polls up to 100 times at 50 ms, idling each time.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // The first page is requested as page number 0.
        assertTrue(server.request("search.example/newnote/search2").fields.get("pagenum").equals("0"));

        // Filling the list's children first lets the item click reach a row; position 1 is the
        // second item, d2.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.subject_select_submit_btn).performClick();
        assertTrue(activity.isFinishing());

        // The picker's result is delivered by hand, and the editor turns it into a web view URL.
        shadowOf(editor).receiveResult(picker, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        String page = shadowOf((WebView) editor.findViewById(R.id.note_web_view)).getLastLoadedUrl();
        // The editor sends insertObject through postQuillCmd, carrying the ticked item's id and
        // title.
        assertTrue(page, page.startsWith("javascript:jsBridge.trigger('postQuillCmd', ") && page.contains("\"cmd\":\"insertObject\"")
                && page.contains("\"objectId\":\"d2\"") && page.contains("Circles"));
    }
}
