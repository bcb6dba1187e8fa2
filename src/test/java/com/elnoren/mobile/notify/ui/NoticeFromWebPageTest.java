package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
 * (CLIENT_OPEN_NOTICE_LIST); the list syncs the drafts, uploading a draft's voice and video before
 * the draft is saved on the server again.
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
    public void theListOpensAndPushesADraftWithItsVoiceAndVideoUploaded() throws Exception {
        File voice = write("talk.amr");
        File video = write("clip.mp4");
        String attachments = "[{\"attachmentType\":26,\"att_voice\":{\"local_Path\":\"" + voice.getPath() + "\"}},"
                + "{\"attachmentType\":29,\"att_video\":{\"file_path\":\"" + video.getPath() + "\"}}]";
        JSONObject draft = new JSONObject().put("uuid", "d-5").put("title", "Trip").put("puid", "10001")
                .put("attachment", attachments);
        server.put("notice.example/apis/notice/drafts", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":\"9\","
                + "\"list\":[" + draft + "]}}");
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"obj-7\"}}");
        server.put("notice.example/apis/notice/saveDraft", "{\"result\":1}");

        Intent intent = post("CLIENT_OPEN_NOTICE_LIST", "{\"courseId\":\"c1\"}");
        assertEquals("c1", intent.getStringExtra("courseId"));
        Robolectric.buildActivity(NoticeListActivity.class, intent).setup();
        Optional<StandInServer.Recorded> saved = Optional.empty();
        for (int i = 0; i < 200 && !saved.isPresent(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            saved = server.requests().stream().filter(r -> r.path.endsWith("saveDraft")).findFirst();
        }

        String sent = saved.get().fields.get("attachment");
        for (String name : new String[]{"-talk.amr", "-clip.mp4"}) {
            assertTrue(name, server.requests().stream().anyMatch(r -> r.path.equals("upload")
                    && r.files.values().stream().anyMatch(f -> f.endsWith(name))));
        }
        assertEquals(2, sent.split("obj-7", -1).length - 1);
        assertFalse(sent.contains(voice.getPath()));
        assertTrue(sent.contains("\"attachmentType\":29"));
    }

    private static File write(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
