/*
 * Checks that GroupClassifyActivity fetches group/categories from a StandInServer at launch and
 * lists them, with no login. The test polls for up to five seconds, sleeping and idling the main
 * looper, until two rows are present. It then checks the second row's name and that the pbWait
 * spinner is hidden once loading is done.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The group categories screen loads the categories from the server and lists their names.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupClassifyActivityTest {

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
    public void categoriesAreListed() throws Exception {
        // Here result is a boolean and the second category has no ispublic field, so the list must
        // still show an entry that lacks it.
        server.put("learn.example/group/categories", "{\"result\":true,\"data\":[{\"label\":\"Sports\",\"ispublic\":1},{\"label\":\"Music\"}]}");
        GroupClassifyActivity activity = Robolectric.buildActivity(GroupClassifyActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_classify);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is built straight from the adapter rather than taken from the list's laid-out
        // children.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Music", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pbWait).getVisibility());
    }
}
