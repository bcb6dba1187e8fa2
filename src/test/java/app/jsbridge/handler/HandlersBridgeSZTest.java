/*
 * Drives the web screen's JavaScript bridge the way a loaded page does, then checks what each
 * protocol handler did: the reply evaluated in the WebView, the activity started, the dialog
 * shown, or a shared manager's state. Every test opens WebAppViewerActivity on inline HTML, with a
 * local server behind ApiUrls.SERVER_PROPERTY. It posts a protocol name with a JSON body through
 * post() and reads results back through pageGot(), started() and client(). Replies that come after
 * network work are polled for with short sleeps and main-looper idles. Tests that touch
 * process-wide singletons reset them at the end so later tests start clean.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.player.web.WebVideoPlayerActivity;
import com.elnoren.mobile.player.web.WebVideoPlayerExtendActivity;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.EditSubjectActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.vr.VrActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.SpeechActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import app.base.cache.ImageCacheUtils;
import app.client.mobile.projection.screen.ProjectorManager;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.core.mobile.live.voice.VoiceLiveManager;
import app.core.mobile.live.voice.VoiceLivePlayer;
import app.live.LiveStateChecker;
import app.net.ApiUrls;
import app.notice.db.NoticeDao;
import notice.draft.NoticeSyncManager;
import com.elnoren.mobile.notify.NoticeInfo;
import server.StandInServer;

/**
 * Handlers S to W, and the calculator keyboard, reached the way a page reaches them: by protocol name through the
 * web screen's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersBridgeSZTest {
    /**
     * Kept so lifecycle tests can pause and resume the same screen that setup() created.
     */
    private ActivityController<WebAppViewerActivity> controller;
    private WebAppViewerActivity activity;
    private WebAppViewerFragment fragment;
    private WebView webView;
    /**
     * One local server per test; its url is published through the system property only for the
     * length of that test.
     */
    private StandInServer server;

    @Before
    public void openWebScreen() throws Exception {
        // Started and published before the screen is built, so the property is already set when
        // setup() runs the screen's lifecycle.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://www.elnoren.example/page");
        // Inline HTML gives the WebView content without fetching the url; the url stays the page's
        // address.
        params.html = "<html><body>page</body></html>";
        // setup() drives create, start and resume, so the fragment and its bridge exist when the
        // fields below read them.
        controller = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup();
        activity = controller.get();
        fragment = activity.fragment;
        webView = activity.findViewById(R.id.webView);
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so no later test builds request urls from a server that is
        // gone.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    /** The page posts a notification, as androidjsbridge.postNotification does. */
    private void post(String name, String json) {
        // Calls the bridge object directly rather than through JavaScript; idling the main looper
        // afterwards runs whatever the handler posted to the UI thread, so assertions see its
        // effects.
        fragment.new JsInterfaceBridge().postNotification(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseJsClient client(Class<?> type) {
        // Returns the first registered client of the given type; an AssertionError names the type
        // when that client was never registered.
        for (BaseJsClient client : fragment.jsNotifyManager.getClients()) {
            if (type.isInstance(client)) {
                return client;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String pageGot() {
        // Only the latest evaluated script is kept, so each check must follow the reply it expects
        // before another post overwrites it.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private Intent started() {
        // Each call consumes one queued start, so consecutive calls return starts in the order
        // they happened.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The view under root showing the text, or null. */
    private static View find(View root, String text) {
        // Buttons are TextViews too, so this also finds keys by their label; the search is
        // depth-first in child order and stops at the first match.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void waitForPage() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), until the evaluated script
        // changes; String.valueOf lets a null before or after compare as the text "null". On
        // timeout it returns without failing and leaves the caller's assertion to report it.
        String before = pageGot();
        for (int i = 0; i < 100 && String.valueOf(before).equals(String.valueOf(pageGot())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void calculatorKeyboardComputesWhatIsTypedAndHandsTheResultToThePage() {
        // value 12 seeds the display, name is shown as the keyboard's title and height asks for
        // room under the page, which is why the page must scroll.
        post("CLIENT_SHOW_CUSTOM_KEYBOARD", "{\"value\":\"12\",\"name\":\"Price\",\"height\":\"40\"}");
        assertNotEquals("the page moves for the keyboard", 0, webView.getScrollY());
        // The keyboard is a dialog; its decor view is searched for the title and for key labels.
        View keyboard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(keyboard, "Price"));
        // Typed after the seed 12: the expected 35.75 holds only if × and ÷ go before -, as 12×3 -
        // 1÷4 = 36 - 0.25; worked left to right the result would be 8.75.
        for (String key : new String[]{"×", "3", "-", "1", "÷", "4", "="}) {
            find(keyboard, key).performClick();
        }
        assertEquals("jsBridge.trigger('CLIENT_SHOW_CUSTOM_KEYBOARD', {\"value\":\"35.75\"})", pageGot());
        // Pressing = both answers the page and closes the keyboard.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customerDialogAnswersWhichButtonWasPressed() {
        post("CLIENT_SHOW_CUSTOMER_DIALOG", "{\"title\":\"Leave\",\"message\":\"Leave the exam?\",\"okText\":\"Yes\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the exam?", shadowOf(dialog).getMessage());
        // The positive button answers status 1; the looper is idled so anything the click posted
        // has run before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_SHOW_CUSTOMER_DIALOG', {\"status\":1})", pageGot());
    }

    @Test
    public void replyInputAnswersTheTextWritten() {
        post("CLIENT_TRIGGER_REPLY_INPUT", "{\"replyId\":7}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Agreed");
        // The reply echoes replyId from the request and adds the typed text as content.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_TRIGGER_REPLY_INPUT', {\"replyId\":7,\"content\":\"Agreed\"})", pageGot());
    }

    @Test
    public void pageMessageShowsInADialog() {
        post("CLIENT_SHOW_MESSAGE", "{\"message\":\"The exam has ended\"}");
        // The message is looked up by its text anywhere in the latest dialog's view tree.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The exam has ended"));
    }

    @Test
    public void keyboardStatusBarAndVolumeKeysFollowThePage() {
        post("CLIENT_SHOW_KEYBOARD", "{}");
        // Read from the shadow input method manager, which records the request to show the soft
        // keyboard.
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        post("CLIENT_CUSTOM_STATUSBAR", "{\"hidden\":1}");
        // hidden 1 sets FLAG_FULLSCREEN on the window and hidden 0 clears it again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        post("CLIENT_CUSTOM_STATUSBAR", "{\"hidden\":0}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        post("CLIENT_VOLUME_CONTROL", "{\"enable\":0}");
        // With enable 0 onKeyDown consumes the volume key and returns true; with enable 1 it
        // returns false, so the key is not consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeUp));
        post("CLIENT_VOLUME_CONTROL", "{\"enable\":1}");
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeUp));
    }

    @Test
    public void toolbarTakesThePagesColourAndStyle() {
        post("CLIENT_TOOLBAR_COLOR", "{\"color\":\"#3366FF\"}");
        // A six-digit colour gets a full alpha byte, so #3366FF reads back as 0xFF3366FF.
        assertEquals(0xFF3366FF, ((ColorDrawable) fragment.toolbar.getBackground()).getColor());
        post("CLIENT_TOOLBAR_TYPE", "{\"type\":1}");
        // type 1 shows the toolbar's bottom line and type 0 removes it with GONE.
        assertEquals(View.VISIBLE, fragment.toolbar.getBottomLine().getVisibility());
        post("CLIENT_TOOLBAR_TYPE", "{\"type\":0}");
        assertEquals(View.GONE, fragment.toolbar.getBottomLine().getVisibility());
    }

    @Test
    public void pagesOfStudentsAndTeachersOpenInTheWebScreen() {
        // All three protocols open another web screen on the given url rather than a native
        // screen.
        post("CLIENT_STUDENT_SHOW", "{\"title\":\"Show\",\"url\":\"https://www.elnoren.example/show\"}");
        assertEquals("https://www.elnoren.example/show", openedPage());
        post("CLIENT_TEACHER_OPEN_COMPLETE_PROCESS", "{\"title\":\"Progress\",\"url\":\"https://www.elnoren.example/progress\"}");
        assertEquals("https://www.elnoren.example/progress", openedPage());
        post("CLIENT_TEACHER_OPEN_WORKOREXAM", "{\"title\":\"Exam\",\"url\":\"https://www.elnoren.example/exam\"}");
        assertEquals("https://www.elnoren.example/exam", openedPage());
    }

    /** The page that the web screen just started shows. */
    private String openedPage() {
        // Consumes the next started intent and fails unless it targets the web screen; the url
        // comes from its WebViewerParams parcelable.
        Intent intent = started();
        assertEquals(WebAppViewerActivity.class.getName(), screen(intent));
        return ((WebViewerParams) intent.getParcelableExtra("webViewerParams")).getUrl();
    }

    @Test
    public void resourceScreensOpen() {
        post("CLIENT_SPECIAL_EDIT", "{\"specialTitle\":\"Poetry\",\"specialId\":\"s9\"}");
        // specialId reaches the subject editor as the "id" extra.
        Intent special = started();
        assertEquals(EditSubjectActivity.class.getName(), screen(special));
        assertEquals("s9", special.getStringExtra("id"));
        post("CLIENT_USER_SUBJECTS", "{}");
        assertEquals(ResSubjectActivity.class.getName(), screen(started()));
        post("CLIENT_USER_SUBSCRIBES", "{}");
        assertEquals(ResourceActivity.class.getName(), screen(started()));
    }

    @Test
    public void videoAndVrOpenTheirPlayersWithThePagesParams() {
        post("CLIENT_VIDEO_PLAYER", "{\"videos\":[{\"url\":\"https://v.example/1.mp4\"}]}");
        Intent video = started();
        assertEquals(WebVideoPlayerActivity.class.getName(), screen(video));
        // The player receives the page's JSON unparsed, exactly as posted, under videoListString.
        assertEquals("{\"videos\":[{\"url\":\"https://v.example/1.mp4\"}]}", video.getStringExtra("videoListString"));
        post("CLIENT_VR_COMPONENT", "{\"url\":\"https://vr.example/room\"}");
        Intent vr = started();
        assertEquals(VrActivity.class.getName(), screen(vr));
        // The VR screen gets the posted JSON just as unparsed, inside the "args" bundle under
        // vrParam.
        assertEquals("{\"url\":\"https://vr.example/room\"}", vr.getBundleExtra("args").getString("vrParam"));
    }

    @Test
    public void aPageStopsTheVoiceLiveItStarted() {
        // Granted before the first post, since the assertions expect pushing to start without any
        // permission prompt.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // audioLiveType 1 with status "1" starts pushing; the same type with "0" stops it, and the
        // status query then answers 0.
        post("CLIENT_CONTROL_VOICE_LIVE", "{\"audioLiveType\":1,\"status\":\"1\",\"liveId\":\"L7\",\"pushUrl\":\"rtmp://push.example/L7\"}");
        assertTrue(LiveStateChecker.isLiving());
        post("CLIENT_CONTROL_VOICE_LIVE", "{\"audioLiveType\":1,\"status\":\"0\",\"liveId\":\"L7\"}");
        assertFalse(LiveStateChecker.isLiving());
        post("CLIENT_VOICE_LIVE_STATUS", "{}");
        assertEquals("jsBridge.trigger('CLIENT_VOICE_LIVE_STATUS', {\"status\":0})", pageGot());
        // audioLiveType 2 plays playUrl instead; the status answer then names the liveId with
        // status 2.
        post("CLIENT_CONTROL_VOICE_LIVE", "{\"audioLiveType\":2,\"liveId\":\"L7\",\"playUrl\":\"https://live.example/L7.mp3\"}");
        post("CLIENT_VOICE_LIVE_STATUS", "{}");
        assertEquals("jsBridge.trigger('CLIENT_VOICE_LIVE_STATUS', {\"liveId\":\"L7\",\"status\":2})", pageGot());
        // Both singletons outlive the activity, so they are released and reset here for later
        // tests.
        VoiceLiveManager.get(activity).release();
        VoiceLivePlayer.getInstance().release();
        VoiceLivePlayer.getInstance().reset();
    }

    /** The note editor that the page's CLIENT_WRITE_NOTE_COMMON opens, once the notebook came. */
    private Intent noteEditor() throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, since the editor is started only once the notebook
        // request has been answered.
        ShadowActivity.IntentForResult opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(CreateNoteActivity.class.getName(), screen(opened.intent));
        return opened.intent;
    }

    @Test
    public void eachNoteThePageWritesCarriesOnlyItsOwnAttachments() throws Exception {
        // Served for both posts, as each waits for the notebook before opening the editor.
        server.put("note.example/notebook", "{\"result\":1,\"data\":{\"cid\":\"nb-9\",\"name\":\"Lectures\"}}");
        // One quoteInfo entry becomes one attachment; the second post has none, and its editor
        // must get no listAttachment extra at all rather than the first post's list.
        post("CLIENT_WRITE_NOTE_COMMON", "{\"type\":1,\"quoteInfo\":[{\"attachmentType\":25,\"id\":\"w1\"}]}");
        assertEquals(1, noteEditor().getParcelableArrayListExtra("listAttachment").size());
        post("CLIENT_WRITE_NOTE_COMMON", "{\"type\":1}");
        assertNull(noteEditor().getParcelableArrayListExtra("listAttachment"));
    }

    @Test
    public void theSeriesPlayerPlaysTheTappedEpisodeAndListsTheSeries() {
        post("CLIENT_VIDEO_PLAYER_EXTEND", "{\"type\":1,\"title\":\"Algebra\",\"playPosition\":1,\"list\":["
                + "{\"videoName\":\"Part 1\",\"videoUrl\":\"https://video.example/1.mp4\"},"
                + "{\"videoName\":\"Part 2\",\"videoUrl\":\"https://video.example/2.mp4\"}]}");
        // The started intent is replayed into a real player activity so its views can be read.
        WebVideoPlayerExtendActivity player = Robolectric.buildActivity(WebVideoPlayerExtendActivity.class, started()).setup().get();
        assertEquals("Algebra", String.valueOf(player.getTitle()));
        // playPosition counts from zero: 1 selects Part 2, the 2.mp4 entry.
        assertEquals("https://video.example/2.mp4", shadowOf(player.videoView).getVideoURIString());
        assertEquals("Part 1", player.seriesList.getAdapter().getItem(0));
        // Tapping row 0 switches the video to Part 1.
        shadowOf(player.seriesList).performItemClick(0);
        assertEquals("https://video.example/1.mp4", shadowOf(player.videoView).getVideoURIString());
    }

    @Test
    public void speechRecognitionAnswersTheText() {
        post("CLIENT_SPEECH_RECOGNIZER", "{}");
        assertEquals(SpeechActivity.class.getName(), screen(started()));
        // The result is handed to the client directly, as the activity would pass it on for
        // REQUEST_SPEECH.
        client(SpeechRecognizerClient.class).onActivityResult(SpeechRecognizerClient.REQUEST_SPEECH, Activity.RESULT_OK,
                new Intent().putExtra("result", "page two"));
        // This reply has spaces around the colon, so only this exact text matches.
        assertEquals("jsBridge.trigger('CLIENT_SPEECH_RECOGNIZER', {\"message\" : \"page two\"})", pageGot());
    }

    @Test
    public void teachPlansOpenInTheNoteScreensAndTheirDataReachesThePage() {
        // tools [2,3] travel as an int array; index 1 holds 3.
        post("CLIENT_OPEN_TEACH_PLAN", "{\"courseId\":\"c1\",\"title\":\"Week 1\",\"uuid\":\"u1\",\"tools\":[2,3]}");
        Intent open = started();
        assertEquals(ShowNoteActivity.class.getName(), screen(open));
        assertEquals("u1", open.getStringExtra("uuid"));
        assertEquals(3, open.getIntArrayExtra("list_tools")[1]);
        // Whatever "data" the note screen returns goes to the page unchanged under
        // CLIENT_WEB_EXTRAINFO, not under the protocol that opened the screen.
        client(TeachPlanOpenClient.class).onActivityResult(TeachPlanOpenClient.REQUEST_CODE_SHOW_NOTE, Activity.RESULT_OK,
                new Intent().putExtra("data", "{\"saved\":1}"));
        assertEquals("jsBridge.trigger('CLIENT_WEB_EXTRAINFO', {\"saved\":1})", pageGot());

        post("CLIENT_WRITE_TEACH_PLAN", "{\"courseId\":\"c1\",\"title\":\"Week 2\",\"uuid\":\"u2\",\"content\":\"<p>x</p>\"}");
        Intent write = started();
        assertEquals(CreateNoteActivity.class.getName(), screen(write));
        // The uuid becomes the cid of the Note handed to the editor.
        assertEquals("u2", ((Note) write.getParcelableExtra("note")).getCid());
        client(TeachPlanWriteClient.class).onActivityResult(TeachPlanWriteClient.REQUEST_CODE_NOTE, Activity.RESULT_OK,
                new Intent().putExtra("data", "{\"saved\":2}"));
        assertEquals("jsBridge.trigger('CLIENT_WEB_EXTRAINFO', {\"saved\":2})", pageGot());
    }

    @Test
    public void stoppingTheProjectorEndsTheProjection() {
        // The shared manager gets a session before projecting and loses it at the end, since
        // getInstance() hands the same manager to later tests.
        ProjectorManager.getInstance().session = new Object();
        ProjectorManager.getInstance().startProjection("{\"ppt\":1}");
        post("CLIENT_STOP_PROJECTOR", "{}");
        assertNull(ProjectorManager.getInstance().projection);
        ProjectorManager.getInstance().session = null;
    }

    @Test
    public void swipeExitLeavesTheScreenAndTheSafeFilterStaysLocked() {
        // The safe filter answers status 0 and stays locked; the swipe exit that follows finishes
        // the activity.
        post("CLIENT_UNLOCK_SAFE_FILTER", "{}");
        assertEquals("jsBridge.trigger('CLIENT_UNLOCK_SAFE_FILTER', {\"status\":0})", pageGot());
        post("CLIENT_SWIPE_EXIT", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLifecycleIsToldOnceThePageAsked() {
        // Only after this request do pausing and resuming report hide and show to the page.
        post("CLIENT_WEB_LIFECYCLE", "{}");
        controller.pause();
        assertEquals("jsBridge.trigger('CLIENT_WEB_LIFECYCLE', {\"state\":\"hide\"})", pageGot());
        controller.resume();
        assertEquals("jsBridge.trigger('CLIENT_WEB_LIFECYCLE', {\"state\":\"show\"})", pageGot());
    }

    @Test
    public void recentUseIsKeptAndAnswered() {
        // The answer carries status 1, and the repository's first log then has key r5.
        post("CLIENT_SYNC_RECENT_USE", "{\"cataid\":\"100000001\",\"key\":\"r5\",\"content\":{\"title\":\"Maps\"}}");
        assertTrue(pageGot(), pageGot().contains("\"status\":1"));
        ResourceLog kept = ResourceLogRepository.getInstance().loadResourceLogs(activity).getValue().get(0);
        assertEquals("r5", kept.getKey());
    }

    @Test
    public void webPageIsSubscribedOnTheServer() throws Exception {
        server.put("home.campus-app.example/apis/subscribe/addResource", "{\"status\":1}");
        // The answer comes only after the server request, hence waitForPage; the resource field
        // sent to the server must include key w1.
        post("CLIENT_WEBPAGE_INFOLDER", "{\"key\":\"w1\",\"content\":{\"url\":\"https://w.example\"}}");
        waitForPage();
        assertTrue(pageGot(), pageGot().contains("\"status\":1"));
        assertTrue(server.request("home.campus-app.example/apis/subscribe/addResource").fields.get("resource").contains("w1"));
    }

    @Test
    public void noticeListShowsTheStoredNoticesAgain() throws Exception {
        // Dropping the shared DAO makes getInstance build a fresh one for this test.
        NoticeDao.instance = null;
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        // The screen's first sync empties the store before it pulls; the notice is stored once that sync has ended.
        for (int i = 0; i < 100 && NoticeSyncManager.getInstance(notices).isSyncing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        NoticeInfo notice = new NoticeInfo();
        notice.setId(41);
        notice.setTitle("Sports day");
        // Saved with id 41 after the wait; the page's update request below then makes the open
        // list reload and show it first.
        NoticeDao.getInstance(activity).save(notice);
        post("CLIENT_UPDATE_NOTICE_LIST", "{}");
        assertEquals("Sports day", ((ListView) notices.findViewById(R.id.lv_notice)).getAdapter().getItem(0));
    }

    @Test
    public void anAppIsSubscribedIntoTheFolderPickedAndThePageAnswered() throws Exception {
        // The folder search offers one folder, key f1, named Maths.
        server.put("mooc1-api.example/resource/search", "{\"data\":[{\"cataid\":\"100000017\",\"key\":\"f1\","
                + "\"content\":{\"folderName\":\"Maths\"}}]}");
        server.put("home.campus-app.example/apis/subscribe/addResource", "{\"status\":1}");
        String app = "{\"cataid\":\"100000001\",\"key\":\"a7\",\"content\":{\"name\":\"Maps\","
                + "\"otherConfigs\":{\"creatorPuid\":\"555\"}}}";
        post("CLIENT_SUBSCRIBE_RES", app);
        // The folder picker appears only after the search answer arrives, so it is polled for.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowAlertDialog folders = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The served folder sits at item 1; item 0 does not come from the search answer.
        assertEquals("Maths", String.valueOf(folders.getItems()[1]));
        folders.clickOnItem(1);
        waitForPage();
        assertEquals("jsBridge.trigger('CLIENT_SUBSCRIBE_RES', {\"key\":\"a7\",\"cataid\":\"100000001\",\"status\":1})", pageGot());
        StandInServer.Recorded sent = server.request("home.campus-app.example/apis/subscribe/addResource");
        // The server receives the app JSON exactly as posted, plus the picked folder's key.
        assertEquals(app, sent.fields.get("resource"));
        assertEquals("f1", sent.fields.get("folder"));
    }

    @Test
    public void eachKindThePageTransfersReachesTheChosenChat() throws Exception {
        // Created if missing (the true argument), so messages sent to u9 land in a conversation
        // the test holds.
        EMConversation chat = EMClient.getInstance().chatManager().getConversation("u9", EMConversation.EMConversationType.Chat, true);
        String[] kinds = {"{\"cataid\":\"100000015\",\"key\":\"w1\",\"content\":{\"resTitle\":\"Optics page\"}}",
                "{\"cataid\":\"100000005\",\"key\":\"s1\",\"content\":{\"aid\":\"a1\",\"title\":\"Optics subject\"}}",
                "{\"cataid\":\"100000019\",\"key\":\"f1\",\"content\":{\"resid\":\"f1\",\"name\":\"Optics.pdf\"}}",
                "{\"attachmentType\":49,\"content\":{\"imageUrl\":\"https://img.example/optics.png\"}}"};
        // The image kind is expected to send an IMAGE message; a file is created first at the
        // cache path for its image url.
        new File(ImageCacheUtils.getCachePath("https://img.example/optics.png")).createNewFile();
        // null marks the image kind, checked by message type instead of attachment text and page
        // answer.
        String[] sent = {"Optics page", "Optics subject", "Optics.pdf", null};
        for (int i = 0; i < kinds.length; i++) {
            post("CLIENT_TRANSFER_INFO", kinds[i]);
            // The forward screen is started for a result; the test builds it from that intent,
            // taps row 0, and feeds its result back through receiveResult as the system would.
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, request.intent).setup().get();
            ((ListView) ((ViewGroup) forward.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
            shadowOf(activity).receiveResult(request.intent, shadowOf(forward).getResultCode(), shadowOf(forward).getResultIntent());
            EMMessage message = chat.getLastMessage();
            if (sent[i] == null) {
                assertEquals(EMMessage.Type.IMAGE, message.getType());
            } else {
                assertTrue(message.getStringAttribute("attachment"), message.getStringAttribute("attachment").contains(sent[i]));
                assertEquals("jsBridge.trigger('CLIENT_TRANSFER_INFO', {\"result\":1})", pageGot());
            }
        }
        // One message per kind, four in all, all in the same conversation.
        assertEquals(4, chat.getAllMsgCount());
    }
}
