/*
 * Drives the notice screens the way a web page does. Each test posts a named notification with a
 * JSON body through the page fragment's JS bridge, takes the activity intent that starts, and
 * builds that activity by hand. Replies are set per path on a StandInServer with put, and the
 * requests it records are checked afterwards. The server, its system property and the notice
 * singletons are set up before every test and torn down after, because each of them lives for the
 * whole JVM. Results that arrive later are awaited by polling: sleep, idle the main looper, check
 * again, up to a fixed bound.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Optional;

import app.net.ApiUrls;
import app.notice.db.NoticeDao;
import notice.draft.NoticeDraftSync;
import notice.draft.NoticeSyncManager;
import server.StandInServer;

/**
 * A web page opens a notice by its id (CLIENT_OPEN_NOTICE_BYID) and the notice list
 * (CLIENT_OPEN_NOTICE_LIST), whose rows open their notices; the list syncs the drafts, uploading a draft's voice and video before
 * the draft is saved on the server again. A notice read, pinned, filed and liked is sent when the
 * list syncs next; the notice shows its replies, likes and readers and opens who liked it and the
 * readers' search.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeFromWebPageTest {

    private StandInServer server;
    private WebAppViewerActivity page;

    @Before
    public void openPage() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
        // These three static instances are nulled so the store, the notice sync and the draft sync
        // each start empty in every test, not with state from an earlier one.
        NoticeDao.instance = null;
        NoticeSyncManager.instance = null;
        NoticeDraftSync.instance = null;
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>notices</body></html>";
        page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Posts one bridge notification the way page script would and returns the next activity intent
     * the page started, or null if it started none. Idling the main looper first lets work the
     * bridge posted run before the intent is looked for. getNextStartedActivity also takes the
     * intent off Robolectric's queue, so each intent is returned once.
     */
    private Intent post(String name, String json) {
        page.fragment.new JsInterfaceBridge().postNotification(name, json);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void aNoticeOpensByItsId() {
        NoticeInfo notice = new NoticeInfo();
        notice.setId(42);
        notice.setTitle("Exam moved to Friday");
        NoticeDao.getInstance(RuntimeEnvironment.getApplication()).save(notice);

        Intent intent = post("CLIENT_OPEN_NOTICE_BYID", "{\"NoticeID\":42,\"ClazzId\":7}");
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();

        assertEquals("Exam moved to Friday", ((TextView) body.findViewById(R.id.tv_notice_title)).getText().toString());
    }

    @Test
    public void aTapOnTheListOpensThatNotice() throws Exception {
        // The server sends 41 first and 42 second, yet the list is expected to show 42 at position
        // 0 and 41 at position 1, so row order is not the server's order.
        server.put("notice.app.example/apis/notice/pullNotices", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":5,"
                + "\"list\":[{\"id\":41,\"title\":\"Exam moved\"},{\"id\":42,\"title\":\"Library closed\"}]}}");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class,
                post("CLIENT_OPEN_NOTICE_LIST", "{}")).setup().get();
        ListView rows = list.findViewById(R.id.lv_notice);
        // Waits up to about five seconds (100 rounds of 50 ms) for both rows. The rows appear only
        // once the pull has been answered, and each idle lets results posted to the main looper
        // land.
        for (int i = 0; i < 100 && rows.getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Clicks position 1 with row id 1 and no view; this is expected to start the body screen
        // for the notice in that row, notice 41.
        rows.performItemClick(null, 1, 1);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Exam moved", rows.getItemAtPosition(1));
        assertEquals("Exam moved", ((TextView) body.findViewById(R.id.tv_notice_title)).getText().toString());
    }

    @Test
    public void theListOpensAndPushesADraftWithItsVoiceAndVideoUploaded() throws Exception {
        File voice = write("talk.amr");
        File video = write("clip.mp4");
        // Type 26 carries the voice under att_voice.local_Path and type 29 carries the video under
        // att_video.file_path. The array is put into the draft as a JSON string, not as a nested
        // array.
        String attachments = "[{\"attachmentType\":26,\"att_voice\":{\"local_Path\":\"" + voice.getPath() + "\"}},"
                + "{\"attachmentType\":29,\"att_video\":{\"file_path\":\"" + video.getPath() + "\"}}]";
        JSONObject draft = new JSONObject().put("uuid", "d-5").put("title", "Trip").put("puid", "10001")
                .put("attachment", attachments);
        server.put("notice.example/apis/notice/drafts", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":\"9\","
                + "\"list\":[" + draft + "]}}");
        // Every upload gets the same objectId, obj-7, so both attachments end up referring to it;
        // the count check below relies on that.
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"obj-7\"}}");
        server.put("notice.example/apis/notice/saveDraft", "{\"result\":1}");

        Intent intent = post("CLIENT_OPEN_NOTICE_LIST", "{\"courseId\":\"c1\"}");
        assertEquals("c1", intent.getStringExtra("courseId"));
        Robolectric.buildActivity(NoticeListActivity.class, intent).setup();
        Optional<StandInServer.Recorded> saved = Optional.empty();
        // Polls for up to about ten seconds (200 rounds of 50 ms) until a saveDraft request is
        // recorded. If none arrives, saved.get() throws NoSuchElementException and the test fails.
        for (int i = 0; i < 200 && !saved.isPresent(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            saved = server.requests().stream().filter(r -> r.path.endsWith("saveDraft")).findFirst();
        }

        String sent = saved.get().fields.get("attachment");
        // Each file must have gone up in an upload request under a file name ending in -talk.amr
        // or -clip.mp4, so the uploaded name keeps the local name as its suffix.
        for (String name : new String[]{"-talk.amr", "-clip.mp4"}) {
            assertTrue(name, server.requests().stream().anyMatch(r -> r.path.equals("upload")
                    && r.files.values().stream().anyMatch(f -> f.endsWith(name))));
        }
        // Counts obj-7 in the sent attachment text. Limit -1 keeps trailing empty pieces: "a obj-7
        // b obj-7" splits into "a ", " b " and "", giving 3 - 1 = 2. With the default limit the
        // trailing piece is dropped and the count would be 1.
        assertEquals(2, sent.split("obj-7", -1).length - 1);
        // The local voice path must be gone from what is sent, while the video entry keeps its
        // type 29.
        assertFalse(sent.contains(voice.getPath()));
        assertTrue(sent.contains("\"attachmentType\":29"));
    }

    @Test
    public void aNoticeReadPinnedFiledAndLikedIsSentAtTheNextSync() throws Exception {
        server.put("notice.app.example/apis/notice/pullNotices", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":5,"
                + "\"list\":[{\"id\":42,\"idCode\":\"c42\",\"title\":\"Exam moved\"}]}}");
        server.put("notice.app.example/apis/notice/pullFolders", "{\"result\":1,\"data\":{\"list\":[{\"id\":7,\"folderName\":\"Exams\"}]}}");
        server.put("notice.app.example/apis/notice/syncStatus", "{\"result\":1,\"data\":{\"noticeStatus\":1}}");
        server.put("notice.app.example/apis/notice/uploadNotice", "{\"result\":1}");
        server.put("notice.app.example/apis/notice/uploadPraise", "{\"result\":1}");
        ActivityController<NoticeListActivity> list = Robolectric.buildActivity(NoticeListActivity.class,
                post("CLIENT_OPEN_NOTICE_LIST", "{}")).setup();
        // Waits for the first sync, started by opening the list, to end before the notice is
        // changed, so the changes are left for the next sync.
        for (int i = 0; i < 100 && NoticeSyncManager.getInstance(page).isSyncing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class,
                post("CLIENT_OPEN_NOTICE_BYID", "{\"NoticeID\":42}")).setup().get();
        // Pins the notice, opens the filing dialog and takes its first item, folder 7 from
        // pullFolders, then likes the notice. Nothing else marks it read, so opening it is what
        // sets isread.
        body.findViewById(R.id.btn_notice_top).performClick();
        body.findViewById(R.id.btn_notice_file).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        body.findViewById(R.id.btn_notice_praise).performClick();
        // Taking the list through pause, stop and restart is what triggers the next sync carrying
        // the queued changes.
        list.pause().stop().restart();
        // Only the praise upload is awaited. The notice upload is read afterwards without waiting,
        // so it is expected to have been sent by then.
        for (int i = 0; i < 100 && server.request("notice.app.example/apis/notice/uploadPraise") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        StandInServer.Recorded notice = server.request("notice.app.example/apis/notice/uploadNotice");
        // The four fields are joined into one string so a failure shows them together: id 42, read
        // 1, pinned 1, folder 7.
        assertEquals("42 1 1 7", notice.fields.get("noticeId") + " " + notice.fields.get("isread") + " "
                + notice.fields.get("top") + " " + notice.fields.get("folderId"));
        StandInServer.Recorded praise = server.request("notice.app.example/apis/notice/uploadPraise");
        assertEquals("42 1", praise.fields.get("relationId") + " " + praise.fields.get("isPraise"));
    }

    @Test
    public void aNoticeShowsItsRepliesLikesAndReadersAndOpensTheirLists() throws Exception {
        NoticeInfo stored = new NoticeInfo();
        stored.setId(42);
        // Only the id is stored, so the reply and like count shown below can come only from the
        // notice/get reply.
        NoticeDao.getInstance(page).save(stored);
        server.put("notice.app.example/notice/get", "{\"result\":1,\"data\":{\"id\":42,\"praise_count\":2,"
                + "\"reply\":[{\"createrName\":\"Ann\",\"content\":\"Got it\"}]}}");
        server.put("notice.app.example/notice/replies", "{\"result\":1,\"data\":{\"list\":[{\"creater_name\":\"Bo\",\"content\":\"Me too\"}]}}");
        server.put("notice.app.example/notice/readers", "{\"result\":1,\"data\":{\"list\":[{\"name\":\"Cara\"}]}}");
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class,
                post("CLIENT_OPEN_NOTICE_BYID", "{\"NoticeID\":42}")).setup().get();
        ListView replies = body.findViewById(R.id.lv_notice_reply);
        ListView readers = body.findViewById(R.id.lv_notice_readers);
        // The replies list must reach three rows (Ann's notice reply, the bar, Bo's reply) and the
        // readers list one row; the wait is up to about five seconds.
        for (int i = 0; i < 100 && (replies.getAdapter().getCount() < 3 || readers.getAdapter().getCount() < 1); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Rows follow the ShowNoticeAdapter layout: notice replies first as "name: content", then
        // the bar at position 1, then the replies pulled from notice/replies.
        assertEquals("Ann: Got it", ((TextView) replies.getAdapter().getView(0, null, replies)).getText().toString());
        assertEquals("Bo: Me too", ((TextView) replies.getAdapter().getView(2, null, replies)).getText().toString());
        assertEquals("Cara", ((ContactPersonInfo) readers.getAdapter().getItem(0)).getName());
        ViewGroup praisePanel = (ViewGroup) ((ViewGroup) replies.getAdapter().getView(1, null, replies)).getChildAt(0);
        assertEquals("2", ((TextView) praisePanel.getChildAt(0)).getText().toString());
        praisePanel.getChildAt(0).performClick();
        Intent praisers = shadowOf(body).getNextStartedActivity();
        // The like list gets noticeId and praiseCount as int extras, 42 and 2, with the count
        // taken from praise_count.
        assertEquals(NoticePraiseUserActivity.class.getName() + " 42 2", praisers.getComponent().getClassName() + " "
                + praisers.getIntExtra("noticeId", 0) + " " + praisers.getIntExtra("praiseCount", 0));
        body.findViewById(R.id.btn_notice_readers).performClick();
        Intent search = shadowOf(body).getNextStartedActivity();
        // The readers' search gets noticeId as a String extra, unlike the int the like list takes;
        // getIntExtra on it would return only the default.
        assertEquals(NoticeOtherReadersSearchActivity.class.getName() + " 42", search.getComponent().getClassName() + " "
                + search.getStringExtra("noticeId"));
    }

    /**
     * Writes three bytes to a file in the app's cache directory and returns it. The stream is
     * closed before returning, so the bytes are written when the sync reads the file.
     */
    private static File write(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
