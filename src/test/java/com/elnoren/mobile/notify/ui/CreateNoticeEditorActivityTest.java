/*
 * Drives CreateNoticeEditorActivity end to end. openEditor has a WebAppViewerActivity page post
 * CLIENT_OPEN_SEND_NOTICE and launches the editor from the intent that the page started. choose
 * fills a receiver line through the contact picker's result. send presses send, answers the
 * editor's pending content question itself, then waits for the editor to finish and returns the
 * publish request. Results from the picker, the sign-in page, the red packet and the image chooser
 * are all delivered by hand with receiveResult. Each test gets a fresh StandInServer through
 * ApiUrls.SERVER_PROPERTY.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.net.ApiUrls;
import app.study.main.attach.redpaper.RedPaperActivity;
import app.notice.detail.NoticeEditorFragment;
import editor.EditorEvent;
import editor.webbridge.HtmlEditorBridge;
import pay.PayService;
import server.StandInServer;

/**
 * A page asks for a notice to two persons (CLIENT_OPEN_SEND_NOTICE); the notice editor opens with
 * them, and the notice written there and sent reaches the server as a multipart form with its
 * receivers (and the puids of those chosen from the contacts), cc line, title and the editor's
 * content; the editor closes once the server took it.
 * A picture chosen under the editor's "more" goes into the notice and up to the server, and what
 * a tool page (sign-in) and the red packet hand back goes into the notice sent.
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
    public void noticeWrittenInTheEditorReachesTheServerWithItsCcLine() throws Exception {
        server.put("notice.app.example/notice/publish", "{\"result\":true}");
        // The page's JSON names two uids, so the to line already holds those two persons before
        // any are chosen.
        CreateNoticeEditorActivity activity = openEditor("{\"uids\":[{\"uid\":\"20002\",\"name\":\"Ann\"},"
                + "{\"uid\":\"20003\",\"name\":\"Bob\"}]}");
        NoticeEditorFragment editor = (NoticeEditorFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_notice_editor);
        assertEquals(2, editor.receiver.toReceiver.getSelPersonInfo().list_person.size());
        // Dan and Eve come from the picker with both a uid and a puid, while Cara goes on the cc
        // line with neither.
        choose(activity, editor.receiver.toReceiver, "Dan", "20004", "30004");
        choose(activity, editor.receiver.toReceiver, "Eve", "20005", "30005");
        choose(activity, editor.receiver.duplicateReceiver, "Cara", null, null);

        ((EditText) activity.findViewById(R.id.et_title)).setText("Field trip");
        StandInServer.Recorded request = send(activity, editor, "<p>Bus leaves at 8</p>");

        // The query is cut at its first ampersand, so only its first parameter is compared.
        assertEquals("notice/publish puid=10001", request.path + " " + request.query.replaceAll("&.*", ""));
        // touids lists the page's two persons, then the two chosen ones, in that order. topuids
        // holds only 30004 and 30005, because the page's persons came with a uid alone.
        assertEquals("Field trip|<p>Bus leaves at 8</p>|20002,20003,20004,20005|30004,30005", request.fields.get("title") + "|"
                + request.fields.get("content") + "|" + request.fields.get("touids") + "|" + request.fields.get("topuids"));
        // The cc line is sent as JSON text and is checked only for Cara's name; the whole field is
        // shown as the message on failure.
        assertTrue(request.fields.get("tocc"), request.fields.get("tocc").contains("\"name\":\"Cara\""));
    }

    @Test
    public void whatTheSignInPageAndTheRedPacketHandBackGoesIntoTheNoticeSent() throws Exception {
        server.put("notice.app.example/notice/publish", "{\"result\":true}");
        CreateNoticeEditorActivity activity = openEditor("{}");
        NoticeEditorFragment editor = (NoticeEditorFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_notice_editor);
        activity.findViewById(R.id.btn_editor_more).performClick();
        // Item 4 of the more menu starts a WebAppViewerActivity, which the test builds from the
        // started intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        WebAppViewerActivity signIn = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        // The sign-in page hands back two attachments with ids s1 and s2 through
        // CLIENT_ATTACHMENT_SELECTED. The looper then runs so the page can set its result before
        // that result is passed to the editor.
        signIn.fragment.new JsInterfaceBridge().postNotification("CLIENT_ATTACHMENT_SELECTED", "{\"message\":["
                + "{\"attachmentType\":15,\"att_chat_course\":{\"id\":\"s1\",\"title\":\"Sign in\"}},"
                + "{\"attachmentType\":15,\"att_chat_course\":{\"id\":\"s2\",\"title\":\"Roll call\"}}]}");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(opened, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        activity.findViewById(R.id.btn_editor_more).performClick();
        // Item 8 opens RedPaperActivity; setPaid(true) is called before send is pressed, and the
        // packet's result is then passed to the editor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        opened = shadowOf(activity).getNextStartedActivity();
        RedPaperActivity packet = Robolectric.buildActivity(RedPaperActivity.class, opened).setup().get();
        packet.amountEdit.setText("5");
        PayService.setPaid(true);
        packet.sendButton.performClick();
        shadowOf(activity).receiveResult(opened, shadowOf(packet).getResultCode(), shadowOf(packet).getResultIntent());
        // The packet's id is read from the result so that the sent attachment field can be checked
        // for it.
        String packetId = ((Attachment) shadowOf(packet).getResultIntent().getParcelableExtra("attachment")).getAtt_red_packet().getId();
        // Inserting a handed-back attachment shows up as a zss_editor.insertAnnex call evaluated
        // in the editor's web view.
        assertTrue(shadowOf(editor.editorWebView).getLastEvaluatedJavascript().startsWith("zss_editor.insertAnnex("));

        String sent = send(activity, editor, "<p>Sign in by 9</p>").fields.get("attachment");
        // All three handed-back attachments must reach the server in the attachment field: s1, s2
        // and the packet id.
        assertTrue(sent, sent.contains("\"s1\"") && sent.contains("\"s2\"") && sent.contains(packetId));
    }

    /** Sends the notice with the content the editor's page answers; the request that reached the server. */
    private StandInServer.Recorded send(CreateNoticeEditorActivity activity, NoticeEditorFragment editor, String content) throws Exception {
        activity.findViewById(R.id.btn_notice_send).performClick();
        HtmlEditorBridge bridge = editor.editorBridge;
        // Send asks the editor page for its content through a callback. The last pending callback
        // is that question, and the next line answers it with content as the page would.
        EditorEvent question = bridge.pendingCallbacks.get(bridge.pendingCallbacks.size() - 1);
        bridge.new JsInterface().onResult(question.getId(), content);
        // Publishing completes asynchronously: the loop runs up to 100 rounds, moving the looper
        // clock 50 ms each, until the editor finishes after the server's reply.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(activity.isFinishing());
        // Returns the first recorded publish request; get throws if none reached the server.
        return server.requests().stream().filter(r -> r.path.equals("notice/publish")).findFirst().get();
    }

    @Test
    public void aPictureChosenUnderMoreGoesIntoTheNoticeUploaded() throws Exception {
        // The crc check answers that the file does not exist, and the upload after it is answered
        // with object id pic-1.
        server.put("disk.example/upload/crc", "{\"result\":true,\"exist\":false}");
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"pic-1\"}}");
        CreateNoticeEditorActivity activity = openEditor("{}");
        NoticeEditorFragment editor = (NoticeEditorFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_notice_editor);
        activity.findViewById(R.id.btn_editor_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing item 0 makes the editor evaluate JavaScript; its callback is answered with an
        // empty JSON array before the chooser result is delivered.
        shadowOf(editor.editorWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("[]");
        shadowOf(Looper.getMainLooper()).idle();
        File photo = new File(activity.getCacheDir(), "trip.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40 × 30 JPEG so that the chosen file can be read and uploaded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The chooser's result is delivered by hand, with the photo's file URI as its data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        String script = "";
        // Polls until the web view's last script mentions updateImageUrl. String.valueOf turns a
        // null script into the text null, so contains never throws.
        for (int i = 0; i < 100 && !script.contains("updateImageUrl"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            script = String.valueOf(shadowOf(editor.editorWebView).getLastEvaluatedJavascript());
        }
        // The image URL is built from pic-1, the objectId that the upload returned.
        assertTrue(script, script.contains("http://img.example/star3/origin/pic-1.jpg"));
        // Exactly one file part reached the upload.
        assertEquals(1, server.request("disk.example/upload").files.size());
    }

    /** A web page asks for a notice (CLIENT_OPEN_SEND_NOTICE); the editor opens as it asks. */
    private static CreateNoticeEditorActivity openEditor(String json) {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>notices</body></html>";
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // Posts the notice request through the page's JS interface as the web page would; idle
        // then lets the page start the editor's intent.
        page.fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_SEND_NOTICE", json);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(CreateNoticeEditorActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void personsChosenInTheContactPickerJoinTheToAndCcLines() {
        // Built without an intent, so both receiver lines start empty.
        CreateNoticeEditorActivity activity = Robolectric.buildActivity(CreateNoticeEditorActivity.class).setup().get();
        NoticeEditorFragment editor = (NoticeEditorFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_notice_editor);
        choose(activity, editor.receiver.toReceiver, "Ann", null, null);
        choose(activity, editor.receiver.duplicateReceiver, "Bob", null, null);

        assertEquals("Ann", editor.receiver.toReceiver.getSelPersonInfo().list_person.get(0).getName());
        // One choice on each line adds exactly one person, and the to and cc lines stay apart.
        assertEquals(1, editor.receiver.toReceiver.getSelPersonInfo().list_person.size());
        assertEquals("Bob", editor.receiver.duplicateReceiver.getSelPersonInfo().list_person.get(0).getName());
        assertEquals(1, editor.receiver.duplicateReceiver.getSelPersonInfo().list_person.size());
    }

    /** Taps the line's add button and chooses the person of that name and ids in the contact picker. */
    private static void choose(Activity activity, android.view.ViewGroup line, String name, String uid, String puid) {
        // The line's third child is its add button, and the intent it starts must be for
        // AddGroupMemberActivity.
        line.getChildAt(2).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddGroupMemberActivity.class.getName(), picker.getComponent().getClassName());
        ContactPersonInfo person = new ContactPersonInfo();
        person.setName(name);
        person.setUid(uid);
        person.setPuid(puid);
        ArrayList<ContactPersonInfo> chosen = new ArrayList<>();
        chosen.add(person);
        // The chosen person goes back as a parcelable list under selectedItems, with RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", chosen));
    }
}
