/*
 * syncDrafts pulls a page of drafts from apis/notice/drafts, stores them in NoticeDraftDao and
 * sends them back through saveDraft. The test waits for the saveDraft request, then reads the
 * stored draft by uuid and compares the pushed fields. Setup clears the NoticeDao and
 * NoticeDraftSync singletons, so each test builds fresh ones bound to its own application.
 */
package notice.draft;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiUrls;
import app.notice.db.NoticeDao;
import app.notice.db.NoticeDraftDao;
import server.StandInServer;

/**
 * Drafts pulled from the server are stored on the device, read back by uuid, and pushed again.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDraftSyncTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
        // The static instance is cleared so that getInstance builds a new one from this test's
        // application rather than reusing one from an earlier test.
        NoticeDao.instance = null;
        NoticeDao.getInstance(RuntimeEnvironment.getApplication()); // opens this application's own store
        NoticeDraftSync.instance = null;
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void pulledDraftIsStoredAndPushedAgain() throws Exception {
        server.put("notice.example/apis/notice/drafts", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":\"77\","
                + "\"list\":[{\"uuid\":\"d-1\",\"title\":\"Sports day\",\"content\":\"Bring shoes\",\"puid\":\"10001\"}]}}");
        server.put("notice.example/apis/notice/saveDraft", "{\"result\":1}");
        NoticeDraftSync.getInstance(RuntimeEnvironment.getApplication()).syncDrafts();
        // The push happens off the main thread, so the wait polls the recorded requests, idling
        // the main looper between 50 ms sleeps.
        for (int i = 0; i < 100 && server.requests().stream().noneMatch(r -> r.path.endsWith("saveDraft")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        NoticeInfo draft = NoticeDraftDao.getInstance(RuntimeEnvironment.getApplication()).getByUuid("d-1");
        assertEquals("Sports day|Bring shoes", draft.getTitle() + "|" + draft.getContent());
        StandInServer.Recorded push = server.requests().stream().filter(r -> r.path.endsWith("saveDraft")).findFirst().get();
        // The path, uuid and title are joined into one string, so a single check shows that the
        // pushed draft is the one that was pulled.
        assertEquals("apis/notice/saveDraft d-1 Sports day", push.path + " " + push.fields.get("uuid") + " " + push.fields.get("title"));
    }
}
