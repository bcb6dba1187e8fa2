/*
 * Opens the readers' search for notice n1, types a name and waits for the results list to get an
 * adapter. It then checks the first result and the exact query the search sent.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * Searching the readers of a notice lists those the server finds for the typed name.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeOtherReadersSearchActivityTest {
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
    public void typingANameListsTheMatchingReaders() throws Exception {
        server.put("notice.app.example/notice/readers/search", "{\"result\":1,\"data\":[{\"id\":\"7\",\"name\":\"Ann Lee\"}]}");
        // noticeId is passed as a String, the same type the notice screen puts in the intent when
        // it opens this search.
        NoticeOtherReadersSearchActivity activity = Robolectric.buildActivity(NoticeOtherReadersSearchActivity.class,
                new Intent().putExtra("noticeId", "n1")).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("Ann");
        // The results list is the first child of the fragment_search container, not a view with an
        // id of its own.
        ListView results = (ListView) ((ViewGroup) activity.findViewById(R.id.fragment_search)).getChildAt(0);
        // The adapter stays null until the search reply arrives, so its presence is what the poll
        // waits for, up to about five seconds.
        for (int i = 0; i < 100 && results.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Ann Lee", ((ContactPersonInfo) results.getAdapter().getItem(0)).getName());
        // The query must match exactly, parameter order included: noticeId before keyword, and
        // nothing else.
        assertEquals("noticeId=n1&keyword=Ann", server.request("notice.app.example/notice/readers/search").query);
    }
}
