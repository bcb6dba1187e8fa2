/*
 * Stubs one praiseUsers page of two users and opens the like list for notice 5 with a count of 2.
 * It polls until noteAuthors fills, then checks the rows, the user ids and the title.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NotePraiseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The praise-user screen lists who liked a notice, as the server pages them.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticePraiseUserActivityTest {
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
    public void listsTheUsersWhoLikedTheNotice() throws Exception {
        server.put("notice.app.example/notice/praiseUsers", "{\"result\":1,\"data\":{\"lastValue\":\"v1\",\"allCount\":2,"
                + "\"list\":[{\"createrUserId\":11,\"createrPuid\":21,\"createUserName\":\"Ann Lee\"},"
                + "{\"createrUserId\":12,\"createrPuid\":22,\"createUserName\":\"Bo Chen\"}]}}");
        NoticePraiseUserActivity activity = Robolectric.buildActivity(NoticePraiseUserActivity.class,
                new Intent().putExtra("noticeId", 5).putExtra("praiseCount", 2)).setup().get();
        // noteAuthors is read directly, and the poll ends as soon as it holds any entry, after
        // about five seconds at most.
        for (int i = 0; i < 100 && activity.noteAuthors.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListView list = (ListView) activity.findViewById(R.id.lvPraiseUser);
        assertEquals(2, activity.noteAuthors.size());
        // Adapter items are NotePraiseUser objects in the order the server sent them.
        assertEquals("Ann Lee", ((NotePraiseUser) list.getAdapter().getItem(0)).getName());
        // getUid gives createrUserId as text, 12, not the createrPuid 22.
        assertEquals("12", activity.noteAuthors.get(1).getUid());
        // Both the praiseCount extra and allCount are 2, so this check cannot tell which of the
        // two the title is built from.
        assertEquals("2 people liked this", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Only the presence of noticeId=5 is checked, so other query parameters may come with it.
        assertEquals(true, server.request("notice.app.example/notice/praiseUsers").query.contains("noticeId=5"));
    }
}
