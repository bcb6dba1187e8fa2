package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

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
 * A notice written to the chosen persons and sent reaches the server as a multipart form with its
 * receivers, title and content; the editor closes once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateNoticeEditorActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void sentNoticeReachesTheServer() throws Exception {
        server.put("notice.app.example/notice/publish", "{\"result\":true}");
        SelPersonInfo receivers = new SelPersonInfo();
        for (String uid : new String[]{"20002", "20003"}) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid(uid);
            receivers.addItem(person);
        }
        Intent intent = new Intent().putExtra("selPersonInfo", receivers);
        CreateNoticeEditorActivity activity = Robolectric.buildActivity(CreateNoticeEditorActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_notice_title)).setText("Field trip");
        ((EditText) activity.findViewById(R.id.et_notice_content)).setText("Bus leaves at 8");
        activity.findViewById(R.id.btn_notice_send).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(activity.isFinishing());
        StandInServer.Recorded request = server.requests().stream().filter(r -> r.path.equals("notice/publish")).findFirst().get();
        assertEquals("notice/publish puid=10001", request.path + " " + request.query.replaceAll("&.*", ""));
        assertEquals("Field trip|Bus leaves at 8|20002,20003", request.fields.get("title") + "|"
                + request.fields.get("content") + "|" + request.fields.get("touids"));
    }
}
