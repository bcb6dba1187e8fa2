/*
 * Stubs one pullNotices reply with three notices, opens NoticeListActivity and waits for the rows.
 * It then checks their count and order, and that the pull was sent with puid=10001 in its query.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiUrls;
import app.notice.db.NoticeDao;
import notice.draft.NoticeSyncManager;
import server.StandInServer;

/**
 * The notice list syncs with the server: the notices it pulls are stored and their titles shown,
 * the pinned one first.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
        // A fresh store and sync manager per test, so rows stored by an earlier test cannot fill
        // this list.
        NoticeDao.instance = null;
        NoticeSyncManager.instance = null;
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void pulledNoticesAreListed() throws Exception {
        // Notice 3 comes last from the server but is pinned (top 1, topTime 5), so it is expected
        // at position 0. Of the unpinned notices, 8 is expected above 7.
        server.put("notice.app.example/apis/notice/pullNotices", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"id\":7,\"title\":\"Exam moved to Friday\"},{\"id\":8,\"title\":\"Library closed\"},"
                + "{\"id\":3,\"title\":\"Read first\",\"top\":1,\"topTime\":5}]}}");
        NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_notice);
        // Polls for up to about five seconds (100 rounds of 50 ms) until all three rows are there.
        for (int i = 0; i < 100 && list.getCount() < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(3, list.getCount());
        assertEquals("Read first", list.getAdapter().getItem(0));
        assertEquals("Library closed", list.getAdapter().getItem(1));
        // findFirst().get() throws if no pullNotices request was recorded, so a missing pull fails
        // here as well.
        assertTrue(server.requests().stream().filter(r -> r.path.endsWith("pullNotices")).findFirst().get().query.contains("puid=10001"));
    }
}
