/*
 * Exercises the jsbridge handlers that open other screens or change stored data. Each handler is
 * built directly with a WebAppViewerActivity and its WebClient and handed the JSON a page would
 * send. Answers to the page are read as the last script the WebView evaluated, and launched
 * screens as the activity's next started intent. Several tests then build the launched screen, act
 * on it, and feed its result back through the handler's onActivityResult. Tests that reach the
 * network start a local server on a free port, publish its URL under ApiUrls.SERVER_PROPERTY, and
 * clear it in a finally block. Slow steps are awaited by idling the main looper in bounded loops.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.resource.EditSubjectActivity;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.fanzhou.ui.WebClient;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.base.cache.ImageCacheUtils;
import app.common.json.JsonParser;
import app.main.media.recorder.RecordingManager;
import app.net.ApiUrls;
import server.StandInServer;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.mobile.main.resource.store.CourseStore;
import app.resource.ResourceCache;
import base.app.mobile.prefs.PreferenceUtils;

/**
 * Handlers A to F that open screens or change what the device keeps, driven as the bridge drives
 * them: made with the web screen's activity and web client and handed the page's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersAFScreensTest {
    /**
     * Rebuilt before every test by openWebScreen; webClient and webView belong to this activity's
     * fragment, so handlers built with them answer into webView.
     */
    private WebAppViewerActivity activity;
    private WebClient webClient;
    private WebView webView;

    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        // Inline html gives the viewer a page to show without loading a URL; the params travel
        // under the webViewerParams extra, the same key the handlers' launched viewers are checked
        // with below.
        params.html = "<html><body>page</body></html>";
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        webClient = activity.fragment.getWebClient();
        webView = activity.findViewById(R.id.webView);
        AccountManager.getInstance().openLoginUrl(null);
    }

    /**
     * Gives the handler the viewer's fragment, which only the handlers passed through here
     * receive; returns the same client so it can be built, attached and used in one expression.
     */
    private <T extends BaseJsClient> T attach(T client) {
        client.setFragment(activity.fragment);
        return client;
    }

    /**
     * Only the last evaluated script is kept, so each check sees only the most recent answer; the
     * value is null until the page has been answered at all.
     */
    private String pageGot() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Pops the next started intent, so two calls see two different launches; returns null once
     * nothing more was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search for the first Button whose text equals the given label; used to press a
     * dialog button by its visible text.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aWebPageAttachmentOpensInTheViewer() {
        // With att_web set, the handler opens its url in a new WebAppViewerActivity, passed on in
        // the webViewerParams extra.
        new AttachmentClient(activity, webClient).handle(
                "{\"attachmentType\":25,\"att_web\":{\"title\":\"Map\",\"url\":\"https://map.example/a\"}}");
        Intent intent = started();
        assertEquals(WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://map.example/a", ((WebViewerParams) intent.getParcelableExtra("webViewerParams")).url);
    }

    @Test
    public void chosenContactsReachThePage() {
        // Attached because the picked contacts come back through this client's onActivityResult.
        ChooseContactHandler client = attach(new ChooseContactHandler(activity, webClient));
        // With multiple false and a fid, the picker opens with that fid under the fid_mu extra.
        client.handle("{\"multiple\":false,\"fid\":\"12\"}");
        Intent intent = started();
        assertEquals(AddGroupMemberActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("fid_mu"));

        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid("8");
        ArrayList<ContactPersonInfo> chosen = new ArrayList<>();
        chosen.add(person);
        // The picked contacts return under selectedItems and reach the page as a personList, with
        // each person serialised including its puid.
        client.onActivityResult(ChooseContactHandler.REQUEST_ADD_MEMBER, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", chosen));
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_CHOOSE_CONTACT_RESULT', {\"personList\":[{"));
        assertTrue(pageGot(), pageGot().contains("\"puid\":\"8\""));

        // With choosePerson false, the handler opens AddLeaveGroupMemberActivity instead of the
        // contact picker.
        client.handle("{\"choosePerson\":false}");
        assertEquals(AddLeaveGroupMemberActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theCalculatorKeyboardsValueReachesThePage() {
        // callback sends the keyboard's value to the page as a string, without going through
        // handle.
        new CustomKeyboardClient(activity, webClient).callback("12.5");
        assertEquals("jsBridge.trigger('CLIENT_SHOW_CUSTOM_KEYBOARD', {\"value\":\"12.5\"})", pageGot());
    }

    @Test
    public void aConfirmedDeleteDropsTheRecordAndTellsThePage() throws Exception {
        ResourceLog log = new ResourceLog();
        log.setCataid("100000001");
        log.setKey("k1");
        // A record is stored first so that the delete has something to remove.
        ResourceLogRepository.getInstance().addResourceLog(activity, log);

        new DelRecentlyExecutor(activity, webClient).handle("{\"cataid\":\"100000001\",\"key\":\"k1\"}");
        // The handler asks before deleting; the dialog's delete button is found by the label from
        // R.string.delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), activity.getString(R.string.delete)).performClick();
        // The answer arrives later, so this waits up to 100 rounds of 20 ms for a script that
        // contains status; String.valueOf turns the null of an unanswered page into text that can
        // be searched.
        for (int i = 0; i < 100 && !String.valueOf(pageGot()).contains("status"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("jsBridge.trigger('CLIENT_DEL_RECENTLY', {\"cataid\":\"100000001\",\"key\":\"k1\",\"status\":1})", pageGot());
        // One more idle lets the repository's LiveData settle before its value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ResourceLogRepository.getInstance().loadResourceLogs(activity).getValue().isEmpty());
    }

    @Test
    public void anImageInTheCacheOpensInTheEditorAndComesBackTurned() throws Exception {
        String url = "https://img.example/a.png";
        // The image is written at the path the cache maps this URL to, so the handler finds it
        // already cached.
        String path = ImageCacheUtils.getCachePath(url);
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor is launched with the cached file as file_path and a new path ending in .png
        // as extra_output.
        attach(new EditImageClient(activity, webClient)).handle("{\"imageUrl\":\"" + url + "\",\"resultImageType\":1}");
        Intent intent = started();
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("file_path"));
        assertTrue(intent.getStringExtra("extra_output").endsWith(".png"));

        // The launched intent is replayed into a real EditImageActivity; rotating and then saving
        // returns image_is_edit true, with the output path under save_file_path.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        editor.rotateButton.performClick();
        editor.saveButton.performClick();
        Intent result = shadowOf(editor).getResultIntent();
        assertTrue(result.getBooleanExtra("image_is_edit", false));
        assertEquals(intent.getStringExtra("extra_output"), result.getStringExtra("save_file_path"));
    }

    @Test
    public void leavingACourseDropsItAndClosesThePage() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        // The course list for this uid is stored as JSON in CourseStore's preferences; the two
        // courses share a catalog id and differ only by key.
        PreferenceUtils.putString(activity, CourseStore.PREFS_NAME, uid,
                "[{\"cataid\":\"100000002\",\"key\":\"c7\"},{\"cataid\":\"100000002\",\"key\":\"c8\"}]");
        // clazzid picks the course by its key: c7 is dropped, c8 stays, and the web screen
        // finishes.
        new ExitCourseClient(activity, webClient).handle("{\"clazzid\":\"c7\"}");
        assertEquals(1, CourseStore.getInstance(activity).list(uid, ResourceCache.CATALOG_COURSE).size());
        assertEquals("c8", CourseStore.getInstance(activity).list(uid, ResourceCache.CATALOG_COURSE).get(0).getKey());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingIsDrivenByThePageOrDoneOnTheRecordPage() {
        AudioRecordClient client = attach(new AudioRecordClient(activity, webClient));
        // With audioType 3 the page drives recording: recordstatus 1 starts RecordingManager and
        // is echoed back, and so is recordstatus 4; both answers report recordTime 0.
        client.handle("{\"audioType\":3,\"recordstatus\":1}");
        assertEquals(RecordingManager.STATE_RECORDING, RecordingManager.getInstance().getState());
        assertEquals("jsBridge.trigger('CLIENT_AUDIO_RECORD', {\"recordstatus\":1,\"recordTime\":0})", pageGot());
        client.handle("{\"audioType\":3,\"recordstatus\":4}");
        assertEquals("jsBridge.trigger('CLIENT_AUDIO_RECORD', {\"recordstatus\":4,\"recordTime\":0})", pageGot());

        // audioType 0 opens AudioRecordActivity instead and waits for its result.
        client.handle("{\"audioType\":0}");
        Intent intent = started();
        assertEquals(AudioRecordActivity.class.getName(), intent.getComponent().getClassName());
        Attachment voice = new Attachment();
        voice.setAttachmentType(26);
        // The result is fed back with request code 101; the page then receives the returned
        // attachment as JSON, starting with attachmentType 26.
        client.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("attachment", voice));
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_AUDIO_RECORD', {\"attachmentType\":26"));
        client.destory();
    }

    @Test
    public void aLibraryResourceIsPublishedToTheChosenGroup() throws Exception {
        // This test starts a server of its own on a free port; the finally block clears the
        // property and stops the server even when an assertion fails.
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("learn.example/topic/add", "{\"result\":1}");
            ForwardResourceClient client = new ForwardResourceClient(activity, webClient);
            // targetInfo is a JSON string nested inside the JSON, hence the doubled escapes. Its
            // name fills the editor's group field, and its bbsid is sent to the server.
            client.handle("{\"cataid\":\"100000001\",\"key\":\"r1\",\"target\":{\"type\":0,"
                    + "\"targetInfo\":\"{\\\"id\\\":\\\"g1\\\",\\\"bbsid\\\":\\\"b1\\\",\\\"name\\\":\\\"Botany\\\"}\","
                    + "\"tipMsg\":{\"sucMsg\":\"Published\",\"errMsg\":\"Not published\"}}}");
            Intent intent = started();
            assertEquals(CreateTopicActivityNew.class.getName(), intent.getComponent().getClassName());

            CreateTopicActivityNew editor = Robolectric.buildActivity(CreateTopicActivityNew.class, intent).setup().get();
            assertEquals("Botany", editor.groupsView.getText().toString());
            editor.contentEdit.setText("Read this");
            editor.publishButton.performClick();
            // The editor finishes once the publish call has been answered; the loop waits up to
            // 100 rounds of 20 ms.
            for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            StandInServer.Recorded sent = server.request("learn.example/topic/add");
            assertEquals("topic/add", sent.path);
            // bbsid travels in the query string; the typed content and the forwarded resource, as
            // attachment JSON carrying key r1, travel in the form fields.
            assertTrue(sent.query, sent.query.contains("bbsid=b1"));
            assertEquals("Read this", sent.fields.get("topicContent"));
            assertTrue(sent.fields.get("attachment"), sent.fields.get("attachment").contains("\"key\":\"r1\""));

            // The editor's result is handed back to the handler as the opener would receive it;
            // the page then gets result 1.
            client.onActivityResult(ForwardResourceClient.FORWARD_REQUEST_CODE, Activity.RESULT_OK,
                    shadowOf(editor).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("jsBridge.trigger('CLIENT_RES_PUBLISH', {\"result\":1})", pageGot());
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aLivenessCheckAndAFaceRecognitionAnswerThePage() throws Exception {
        // funTag 2 opens FaceDetectorActivity3. Building that screen and idling the looper is
        // enough for the page to receive LiveDetectionStatus 1.
        attach(new FaceRecognitionBlink(activity, webClient)).handle("{\"funTag\":2}");
        Intent detector = started();
        assertEquals(FaceDetectorActivity3.class.getName(), detector.getComponent().getClassName());
        Robolectric.buildActivity(FaceDetectorActivity3.class, detector).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_FACE_RECOGNITION_BLINK', {\"LiveDetectionStatus\":1})", pageGot());

        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("face.example/recognize", "{\"result\":1,\"name\":\"Lee\"}");
            // recInterface names the endpoint that receives the captured face. The upload carries
            // a file part named file, and the server's JSON answer reaches the page unchanged.
            new FaceRecBridge(activity, webClient).handle("{\"recInterface\":\"https://face.example/recognize\"}");
            detector = started();
            assertEquals(FaceDetectorActivity3.class.getName(), detector.getComponent().getClassName());
            Robolectric.buildActivity(FaceDetectorActivity3.class, detector).setup();
            // Waits for the answer that contains the name returned by the server, up to 100 rounds
            // of 20 ms.
            for (int i = 0; i < 100 && !String.valueOf(pageGot()).contains("Lee"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("jsBridge.trigger('CLIENT_FACE_REC', {\"result\":1,\"name\":\"Lee\"})", pageGot());
            assertTrue(server.request("face.example/recognize").files.containsKey("file"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void screensNamedByThePageOpenWithWhatItSent() {
        // Each handler opens a screen by class name and passes on the page's values: the whole
        // JSON as data, xuehao as inviteCode inside args, and url as the viewer's URL.
        new BeginProjectorExecutor(activity, webClient).handle("{\"room\":\"r1\"}");
        Intent intent = started();
        assertEquals("com.elnoren.mobile.projector.classscreenprojector.ProjectorSettingActivity",
                intent.getComponent().getClassName());
        assertEquals("{\"room\":\"r1\"}", intent.getStringExtra("data"));

        new BindXuehaoExecutor(activity, webClient).handle("{\"xuehao\":\"2023001\"}");
        intent = started();
        assertEquals("com.elnoren.mobile.resource.ui.ValidateUserCodeActivity", intent.getComponent().getClassName());
        assertEquals("2023001", intent.getBundleExtra("args").getString("inviteCode"));

        new CourseSharedLibExecutor(activity, webClient).handle("{\"url\":\"https://lib.example/shared\"}");
        intent = started();
        assertEquals(WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://lib.example/shared", ((WebViewerParams) intent.getParcelableExtra("webViewerParams")).url);

        // ExitWebappHandler puts goBack true in the result and finishes the screen.
        new ExitWebappHandler(activity, webClient).handle("{}");
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("goBack", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cloudFilesPickedOnAPageOfTheTopicEditorBecomeItsAttachments() {
        Bundle args = new Bundle();
        // groupInfo is parsed from JSON so the editor has a group with an id and a bbsid;
        // groupAuth is an empty object.
        args.putParcelable("groupInfo", JsonParser.get().fromJson("{\"id\":\"g1\",\"bbsid\":\"b1\",\"groupAuth\":{}}", Group.class));
        CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class, new Intent().putExtra("args", args)).setup().get();
        shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.etContent));
        editor.findViewById(R.id.btnOperaPanel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the local-file entry by its name resource, so the test does not depend on its
        // position; if the entry were missing, get would run past the end of the list and throw.
        int file = 0;
        while (editor.buildAttachItems().get(file).getNameRes() != R.string.attach_local_file) {
            file++;
        }
        ((GridView) editor.operationFragment.getView()).performItemClick(null, file, file);
        // The first child of the popup is the choice to pick from a computer; it is checked by its
        // label and then clicked.
        TextView fromComputer = (TextView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(editor.getString(R.string.pc_file), fromComputer.getText().toString());
        fromComputer.performClick();

        // The click starts a WebAppViewerActivity. Building it and posting CLIENT_WEB_EXTRAINFO
        // with two files plays the page's pick, which reaches the editor as two attachments.
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        page.fragment.new JsInterfaceBridge().postNotification("CLIENT_WEB_EXTRAINFO",
                "[{\"name\":\"plan.pdf\",\"objectId\":\"o1\",\"isfile\":true},{\"name\":\"slides.ppt\",\"objectId\":\"o2\",\"isfile\":true}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, editor.attachments.size());
    }

    @Test
    public void aNewSubjectIsMadeOnTheServerAndOpened() throws Exception {
        // An empty JSON opens CreateSubjectActivity in new-subject mode.
        new CreateSpecialHandler(activity, webClient).handle("{}");
        Intent intent = started();
        assertEquals(CreateSubjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CreateSubjectActivity.TYPE_NEW_SUBJECT, intent.getIntExtra("type", 0));

        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // content is a JSON string nested inside the answer; its aid mooc_9 ends in 9, which
            // is the id EditSubjectActivity is expected to receive below.
            server.put("mooc1-api.example/subject/createSubject", "{\"result\":1,\"cataid\":\"100000013\",\"key\":\"s1\","
                    + "\"content\":\"{\\\"aid\\\":\\\"mooc_9\\\",\\\"appname\\\":\\\"Plants\\\"}\"}");
            CreateSubjectActivity screen = Robolectric.buildActivity(CreateSubjectActivity.class, intent).setup().get();
            screen.courseNameEdit.setText("Plants");
            screen.rightButton.performClick();
            // Other screens may be started first, so started intents are read until
            // EditSubjectActivity appears or 100 rounds of 20 ms pass.
            Intent opened = null;
            // The new resource opens too, in the screen of its kind.
            for (int i = 0; i < 100 && (opened == null || !EditSubjectActivity.class.getName().equals(opened.getComponent().getClassName())); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(screen).getNextStartedActivity();
            }
            assertEquals(EditSubjectActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("9", opened.getStringExtra("id"));
            StandInServer.Recorded sent = null;
            // Keeps the last recorded createSubject request; its name is the typed course name,
            // and its type is ZT.
            for (StandInServer.Recorded request : server.requests()) {
                if ("subject/createSubject".equals(request.path)) sent = request;
            }
            assertEquals("Plants", sent.fields.get("name"));
            assertEquals("ZT", sent.fields.get("type"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }
}
