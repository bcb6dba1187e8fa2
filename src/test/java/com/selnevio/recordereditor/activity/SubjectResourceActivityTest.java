package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
 * The question bank search lists its first page; the ticked item comes back as JSON under "1101".
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectResourceActivityTest {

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
    public void tickedResourceComesBackAsJson() throws Exception {
        server.put("search.example/newnote/search2", "{\"statu\":true,\"data\":{\"gsd_baidutiku\":{\"documentcontent\":["
                + "{\"documentId\":\"d1\",\"basic_title\":\"Triangles\"},{\"documentId\":\"d2\",\"basic_title\":\"Circles\"}]}}}");
        SubjectResourceActivity activity = Robolectric.buildActivity(SubjectResourceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.subject_res_listview_all);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(server.request("search.example/newnote/search2").fields.get("pagenum").equals("0"));

        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.subject_select_submit_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String json = shadowOf(activity).getResultIntent().getStringExtra("1101");
        assertTrue(json, json.contains("\"resId\":\"d2\"") && json.contains("Circles"));
        assertTrue(activity.isFinishing());
    }
}
