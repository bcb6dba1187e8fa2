/*
 * Runs the draft sync against a local server and checks both the stored draft and the saveDraft
 * requests the server records. Setup publishes the server address, calls openLoginUrl with null
 * and clears the NoticeDao and NoticeDraftSync singletons, so each test works on its own store and
 * a new sync object. Pushes are not done when the sync call returns. Each test therefore polls the
 * server's request log, sleeping and draining the main looper, before it asserts.
 */
package notice.draft;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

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
        // Nulling the static field makes the following getInstance build a new DAO; without it, an
        // instance left from an earlier test would be reused.
        NoticeDao.instance = null;
        NoticeDao.getInstance(RuntimeEnvironment.getApplication()); // opens this application's own store
        // Cleared so getInstance in the test builds a sync object with nothing carried over from
        // the previous test.
        NoticeDraftSync.instance = null;
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void pulledDraftIsStoredAndPushedAgain() throws Exception {
        // One page of drafts (lastPage 1) holding a single draft d-1, which the test expects to be
        // stored locally and then sent to saveDraft.
        server.put("notice.example/apis/notice/drafts", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":\"77\","
                + "\"list\":[{\"uuid\":\"d-1\",\"title\":\"Sports day\",\"content\":\"Bring shoes\",\"puid\":\"10001\"}]}}");
        server.put("notice.example/apis/notice/saveDraft", "{\"result\":1}");
        NoticeDraftSync.getInstance(RuntimeEnvironment.getApplication()).syncDrafts();
        // Polls at most 100 times with 50 ms sleeps, about five seconds, until a saveDraft request
        // appears. Idling the main looper each round lets work posted to the main thread run. On
        // timeout the loop just ends and the assertions fail.
        for (int i = 0; i < 100 && server.requests().stream().noneMatch(r -> r.path.endsWith("saveDraft")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        NoticeInfo draft = NoticeDraftDao.getInstance(RuntimeEnvironment.getApplication()).getByUuid("d-1");
        assertEquals("Sports day|Bring shoes", draft.getTitle() + "|" + draft.getContent());
        // findFirst().get() throws if no saveDraft request was recorded. Recorded paths have no
        // host and no leading slash, as the expected string shows.
        StandInServer.Recorded push = server.requests().stream().filter(r -> r.path.endsWith("saveDraft")).findFirst().get();
        assertEquals("apis/notice/saveDraft d-1 Sports day", push.path + " " + push.fields.get("uuid") + " " + push.fields.get("title"));
    }

    @Test
    public void aLaterDraftsVideoUploadDoesNotPushAnEarlierDraftAgain() throws Exception {
        server.put("notice.example/apis/notice/saveDraft", "{\"result\":1}");
        NoticeDraftSync sync = NoticeDraftSync.getInstance(RuntimeEnvironment.getApplication());
        NoticeDraftDao drafts = NoticeDraftDao.getInstance(RuntimeEnvironment.getApplication());
        drafts.save(draftWithVideo("v-1", "Trip video", "/gone/trip.mp4"));
        sync.syncDraft("v-1");
        waitForPush("v-1");

        drafts.save(draftWithVideo("v-2", "Concert video", "/gone/concert.mp4"));
        sync.syncDraft("v-2");
        waitForPush("v-2");

        // The first draft's upload ended long ago: the second draft's upload leaves it alone.
        assertEquals(1, server.requests().stream()
                .filter(r -> r.path.endsWith("saveDraft") && "v-1".equals(r.fields.get("uuid"))).count());
    }

    /**
     * Builds a draft with one attachment of type 29 carrying a video at the given path; only uuid,
     * title and attachments are set.
     */
    private static NoticeInfo draftWithVideo(String uuid, String title, String path) {
        AttVideo video = new AttVideo();
        video.setFile_path(path);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(video);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        NoticeInfo draft = new NoticeInfo();
        draft.setUu_id(uuid);
        draft.setTitle(title);
        draft.setList_attachment(attachments);
        return draft;
    }

    /**
     * The same bounded wait as the first test, narrowed to a saveDraft request whose uuid field
     * matches, so a push for another draft does not end it early.
     */
    private void waitForPush(String uuid) throws InterruptedException {
        for (int i = 0; i < 100 && server.requests().stream()
                .noneMatch(r -> r.path.endsWith("saveDraft") && uuid.equals(r.fields.get("uuid"))); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
