/*
 * Drives the handlers for protocols P to Z that open screens, dialogs, system services and the
 * page toolbar. Each is built with a real WebAppViewerActivity's activity and web client and,
 * through joined, given the same fragment, host, viewer params and root view the bridge supplies.
 * Every test starts signed in, so handlers that read the account's uid or puid have one. Results
 * are read from Robolectric shadows: started activities, the latest dialog or toast, the WebView's
 * last script, window-manager views and system services. Handlers that make network requests are
 * pointed at a local server through a system property, and their asynchronous work is awaited by
 * polling with short sleeps and main-looper idling.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.graphicwork.RecorderActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.projector.pptprojector.ProjectorSettingsActivityForPPT;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

import app.base.util.SignUtils;
import app.client.study.resource.db.ResourceDbHelper;
import app.download.manager.DownloadPaths;
import app.mobile.core.screen.recorder.ScreenRecorderManager;
import app.net.ApiUrls;
import app.core.mobile.live.voice.VoiceLiveManager;
import app.core.mobile.live.voice.VoiceLivePlayer;
import app.mobile.main.resource.store.CourseStore;
import app.note.db.NoteDao;
import app.share.select.GroupSelectActivity;
import server.StandInServer;

/**
 * Handlers P to Z that open screens, dialogs and the page's toolbar, driven as the bridge drives
 * them: made with the web screen's activity and web client, given the fragment, handed the
 * page's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersPZScreensTest {
    private WebAppViewerActivity activity;
    /**
     * Kept apart from the activity because joined, jsNotifyManager and viewerParams are all read
     * from it.
     */
    private WebAppViewerFragment fragment;
    private WebClient webClient;
    private WebView webView;

    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        fragment = activity.fragment;
        webClient = fragment.getWebClient();
        webView = activity.findViewById(R.id.webView);
        // Signing in gives the uid and puid that the resource, course, log and cast requests are
        // built from. AccountManager is process-wide, so this state outlasts each test.
        AccountManager.getInstance().openLoginUrl(null);
    }

    /** Hands the handler what the bridge hands it before each call. */
    private <T extends BaseJsClient> T joined(T client) {
        client.setFragment(fragment);
        client.setHost(fragment);
        // The topic-page test later reads fragment.viewerParams to see the address and title the
        // handler wrote.
        client.setViewerParams(fragment.viewerParams);
        client.setRootView(fragment.getRootView());
        return client;
    }

    private String pageGot() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void petalCountsOfACourseShowInADialog() {
        // Type 2 with a nested count object is shown as a dialog. The check only looks for two of
        // the four counts in the first child's text, so wording and order may change without
        // breaking it.
        new PetalHandler(activity, webClient).handle("{\"type\":2,\"petalInfo\":{\"title\":\"Course\","
                + "\"count\":{\"subCount\":3,\"praiseCount\":4,\"topicCount\":5,\"readCount\":6}}}");
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        String shown = String.valueOf(((TextView) content.getChildAt(0)).getText());
        assertTrue(shown, shown.contains("3") && shown.contains("6"));
    }

    @Test
    public void chatSelectionOpensTheGroupChatPickerAndHandsTheChoiceToThePage() {
        SelectChatHandler handler = joined(new SelectChatHandler(activity, webClient));
        handler.handle("{\"maxSelectLimitCount\":3}");
        // The picker is started for a result, so its intent is read from the for-result queue, and
        // choiceModel marks it as a selection.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MyChatGroupsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("choiceModel", false));

        // Even an empty list of picked chats yields a trigger, with selectInfo carried as the
        // string [] rather than a JSON array. startsWith allows further fields after it.
        handler.handleActivityResult(SelectChatHandler.REQUEST_SELECT_CHAT, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", new java.util.ArrayList<android.os.Parcelable>()));
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_SELECT_CHAT', {\"selectInfo\":\"[]\"}"));
    }

    @Test
    public void groupSelectionOpensThePickerWithTheLimit() {
        // Not joined: the handler starts the picker without the fragment and passes
        // maxSelectLimitCount on as maxCount.
        new SelectGroupExecutor(activity, webClient).handle("{\"maxSelectLimitCount\":2}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupSelectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("maxCount", 0));
    }

    @Test
    public void writingATopicOpensTheEditorForTheGroup() {
        new TopicWriteClient(activity, webClient).handle("{\"GroupId\":\"g7\",\"Groupbbsid\":\"b7\",\"hintText\":\"Say\"}");
        // The editor's arguments travel in an args bundle. The group is a Group parcelable
        // carrying GroupId, and hintText is copied across unchanged.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TopicEditorActivity.class.getName(), intent.getComponent().getClassName());
        Group group = intent.getBundleExtra("args").getParcelable("group");
        assertEquals("g7", group.getId());
        assertEquals("Say", intent.getBundleExtra("args").getString("hintText"));
    }

    @Test
    public void theOwnUsageLogOpensInTheWebScreen() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Passing the signed-in user's own puid, unquoted as a number, gives the title My activity
        // and a URL that carries puid= with that value.
        new UsageLogHandler(activity, webClient).handle("{\"puid\":" + puid + ",\"sex\":1}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewerParams params = intent.getParcelableExtra("webViewerParams");
        assertEquals("My activity", params.getTitle());
        assertTrue(params.getUrl().contains("puid=" + puid));
    }

    @Test
    public void aPageMenuShowsItsTitleOnTheToolbar() {
        WebMenuClient menu = joined(new WebMenuClient(activity, webClient));
        // Type 1 with displayMode 1 shows the right toolbar action labelled with title.
        // displayMode 0 on the same client hides it with GONE.
        menu.handle("{\"type\":1,\"displayMode\":1,\"title\":\"Share\",\"url\":\"https://page.example/share\"}");
        WebToolbar toolbar = activity.findViewById(R.id.title);
        assertEquals(View.VISIBLE, toolbar.getRightWebAction().getVisibility());
        assertEquals("Share", String.valueOf(toolbar.getRightWebAction().getTextView().getText()));

        menu.handle("{\"type\":1,\"displayMode\":0}");
        assertEquals(View.GONE, toolbar.getRightWebAction().getVisibility());
    }

    @Test
    public void theCastBarShowsOnlyWhileThePageIsCast() {
        ScreenCastControlClient client = joined(new ScreenCastControlClient(activity, webClient));
        View bar = activity.findViewById(R.id.screen_control);
        // Enabling the bar while no cast runs leaves it hidden; the same call after startCast
        // shows it. stopCast at the end ends the cast on the shared ClassCastScreenManager, so
        // later tests do not see it.
        client.handle("{\"enabled\":1}");
        assertEquals(View.GONE, bar.getVisibility());

        ClassCastScreenManager.getInstance().startCast("https://page.example/ppt", 2);
        client.handle("{\"enabled\":1}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        ClassCastScreenManager.getInstance().stopCast(2);
    }

    @Test
    public void theVoiceLiveStatusTellsThePageWhichLiveRuns() {
        // The live id is set on the manager before asking, and the handler reports it with status
        // 1. release afterwards resets the shared manager.
        VoiceLiveManager.get(activity).setLiveId("L1");
        new VoiceLiveStatusClient(activity, webClient).handle("{}");
        assertEquals("jsBridge.trigger('CLIENT_VOICE_LIVE_STATUS', {\"liveId\":\"L1\",\"status\":1})", pageGot());
        VoiceLiveManager.get(activity).release();
    }

    @Test
    public void anUpdatedResourceIsSavedInTheUsersList() throws Exception {
        // The save has not finished when handle returns. The test therefore polls the resource
        // database up to 100 times at 20 ms, about two seconds, before asserting.
        new UpdateResourceClient(activity, webClient).handle("{\"cataid\":\"100000005\",\"key\":\"k9\",\"content\":\"{}\"}");
        String uid = AccountManager.getInstance().getAccount().getUid();
        for (int i = 0; i < 100 && ResourceDbHelper.getInstance(activity).query(uid, "100000005", "k9") == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(ResourceDbHelper.getInstance(activity).query(uid, "100000005", "k9"));
    }

    @Test
    public void aCourseSubscriptionIsKept() {
        // The course is then looked up under the signed-in uid with the same cataid and key, and
        // an empty string as the last argument.
        joined(new SubscribeResClient(activity, webClient)).handle("{\"cataid\":\"100000002\",\"key\":\"c1\"}");
        String uid = AccountManager.getInstance().getAccount().getUid();
        assertTrue(CourseStore.getInstance(activity).exists(uid, "100000002", "c1", ""));
    }

    @Test
    public void leavingANotePageWithADraftAsksFirst() {
        // A stored draft under notebook cid r1 matches relateId r1. So with urlType 3, canExit
        // returns false and the activity is not finishing.
        Note draft = new Note();
        draft.setCid("d1");
        draft.setCategory(5);
        draft.setNotebookCid("r1");
        NoteDao.getInstance(activity).save(draft);
        UrlTypeClient client = joined(new UrlTypeClient(activity, webClient));
        client.handle("{\"urlType\":3,\"relateId\":\"r1\"}");
        assertFalse(client.canExit());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theWebEditorOpensInAWebScreenForResult() {
        // The editor page opens for a result in a FragmentContainerActivity hosting a
        // WebAppViewerFragment. Its URL points at the editor-inner page, and its title comes from
        // the JSON.
        joined(new RichEditorCreateHandler(activity, webClient)).handle("{\"title\":\"Chapter\",\"params\":\"a=1\"}");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WebAppViewerFragment.class.getName(), intent.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        WebViewerParams params = intent.getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl().contains("ananas/editor-inner.html"));
        assertEquals("Chapter", params.getTitle());
    }

    @Test
    public void voiceRecordingOpensTheRecorder() {
        joined(new VoiceRecordClient(activity, webClient)).handle("{}");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecorderActivity.class.getName(), intent.getComponent().getClassName());
        // Idling the main looper runs work the handler posted there, so it finishes inside this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSpeedLessonAudioStatusIsIdleWithoutARecording() {
        // No recording exists in a fresh test, so the reported status is 0.
        new SpeedLessonAudioStatusClient(activity, webClient).handle("{}");
        assertEquals("jsBridge.trigger('CLIENT_SPEED_LESSON_AUDIO_STATUS', {\"status\":0})", pageGot());
    }

    @Test
    public void theRecorderFloatWindowFollowsThePage() {
        // The recorder client is taken from the fragment's jsNotifyManager under its protocol
        // name, so its recording state is the one the fragment holds.
        ScreenRecorderClient recorder = joined((ScreenRecorderClient) fragment.jsNotifyManager.getClient("CLIENT_SCREEN_RECORDER"));
        recorder.handle("{\"enable\":1}");
        // A RESULT_OK capture result with an empty intent completes the consent step. Recording
        // therefore starts before the float window is asked for.
        recorder.onActivityResult(ScreenRecorderManager.REQUEST_CAPTURE, android.app.Activity.RESULT_OK, new Intent());
        ScreenRecorderStatusClient status = new ScreenRecorderStatusClient(activity, webClient);
        // showFloatWindow 1 adds one TextView with the recording label to the window manager; 0
        // removes it, leaving an empty list.
        status.handle("{\"showFloatWindow\":1}");
        assertEquals("[Recording the screen]", floatingTexts());
        status.handle("{\"showFloatWindow\":0}");
        assertEquals("[]", floatingTexts());
        // Disabling at the end stops recording, so the shared ScreenRecorderManager is idle again.
        recorder.handle("{\"enable\":0}");
    }

    /** The texts floating over the screen. */
    private String floatingTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Reads every view the window manager holds, since a float window sits outside the
        // activity's layout. Non-text views are skipped, and the list prints as [a, b].
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof TextView) {
                texts.add(String.valueOf(((TextView) view).getText()));
            }
        }
        return texts.toString();
    }

    @Test
    public void aPptPageKeepsItsAddressForTheCast() {
        // enabled 1 with a url stores that url in ClassCastScreenManager, where it is read back
        // for the activity.
        new PptLifecycleClient(activity, webClient).handle("{\"enabled\":1,\"show\":0,\"url\":\"https://page.example/ppt\"}");
        assertEquals("https://page.example/ppt", ClassCastScreenManager.getInstance().getUrl(activity));
    }

    @Test
    public void aTopicOpensInTheTopicScreen() {
        // TopicId 42 becomes the long topicId in the args bundle, and source 2 arrives as from 8.
        joined(new TopicOpenClient(activity, webClient)).handle("{\"GroupId\":\"g1\",\"Groupbbsid\":\"b1\",\"TopicId\":42,\"source\":2}");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TopicBodyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(42L, intent.getBundleExtra("args").getLong("topicId"));
        assertEquals(8, intent.getBundleExtra("args").getInt("from"));
    }

    @Test
    public void aTopicPageOfTheDownloadsBecomesThePageAddress() {
        ZhuantiTurnPage page = joined(new ZhuantiTurnPage(activity, webClient));
        page.handle("{\"type\":1,\"url\":\"z1/course_detail.html\",\"title\":\"Topic\"}");
        assertEquals("file://" + DownloadPaths.ROOT_DIR + "z1/course_detail.html", fragment.viewerParams.getUrl());
        assertEquals("Topic", fragment.viewerParams.getTitle());
    }

    @Test
    public void aDownloadedFileGoesToTheProjectorPicker() throws Exception {
        String url = "https://file.example/slides.pdf";
        // The file is created first at the name the handler looks for: the SignUtils digest of the
        // URL plus the bookType extension, in the external cache dir. With it present, the picker
        // is started with its absolute path.
        File cached = new File(activity.getExternalCacheDir(), SignUtils.digest(url) + ".pdf");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        new ProjectorFileHandler(activity, webClient).handle("{\"url\":\"" + url + "\",\"bookType\":\"pdf\",\"title\":\"Slides\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectorSettingsActivityForPPT.class.getName(), intent.getComponent().getClassName());
        assertEquals(cached.getAbsolutePath(), intent.getStringExtra("filepath"));
    }

    @Test
    public void aReplayCommandForAnotherLiveIsRefused() {
        // The command names live L2 while no such live runs, so the executor shows the Not the
        // same live toast instead of replaying.
        new VoiceLiveControlExecutor(activity, webClient).handle("{\"liveId\":\"L2\",\"controlConfig\":{\"audioLiveType\":2,\"controlCode\":0}}");
        assertEquals("Not the same live", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheClassSocketEndsTheUsersCast() throws Exception {
        // Starting on port 0 takes a free port, and SERVER_PROPERTY points the app's requests at
        // it. The finally block clears the property and stops the server even when an assertion
        // fails.
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // socketControl 0 closes the class socket. The stop request is not yet sent when
            // handle returns, so the test polls for it, then checks that its query carries the
            // signed-in puid.
            new WebSocketOpenClient(activity, webClient).handle("{\"socketControl\":0}");
            for (int i = 0; i < 100 && server.request("screencast.example/cast/stop") == null; i++) {
                Thread.sleep(20);
            }
            assertNotNull(server.request("screencast.example/cast/stop"));
            assertTrue(server.request("screencast.example/cast/stop").query.contains(AccountManager.getInstance().getAccount().getPuid()));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void anUnfinishedClassroomLiveIsOfferedAndEndedOnTheServer() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            joined(new VoiceLiveCheckHandler(activity, webClient)).handle("{\"liveId\":\"L3\",\"synClassroomId\":\"c3\"}");
            // The dialog's layout is walked by position. The second child holds the prompt text,
            // and the first child of the fifth is the button clicked next.
            ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("你有未结束的速课直播，是否继续？", String.valueOf(((TextView) root.getChildAt(1)).getText()));

            ((ViewGroup) root.getChildAt(4)).getChildAt(0).performClick();
            // Waits until both end requests have arrived, idling the main looper each turn so
            // callbacks posted there run. The recorded paths are joined to form the failure
            // message.
            for (int i = 0; i < 100 && (server.request("mobilelearn.example/iclass/endLive") == null || server.request("live.example/apis/live/endClassroomLive") == null); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            StringBuilder paths = new StringBuilder();
            for (StandInServer.Recorded request : server.requests()) {
                paths.append(request.path).append(' ');
            }
            assertTrue(paths.toString(), paths.toString().contains("iclass/endLive"));
            assertTrue(paths.toString(), paths.toString().contains("apis/live/endClassroomLive"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aVoiceReplayPlaysForItsLive() {
        // audioLiveType 2 plays a replay from playUrl, and the player singleton records L5 as its
        // live id. release and reset then clear it for later tests.
        new VoiceLiveControl(activity, webClient).handle("{\"audioLiveType\":2,\"liveId\":\"L5\",\"playUrl\":\"https://live.example/L5.mp3\"}");
        assertEquals("L5", VoiceLivePlayer.getInstance().getLiveId());
        VoiceLivePlayer.getInstance().release();
        VoiceLivePlayer.getInstance().reset();
    }

    @Test
    public void aSnapshotFirstAsksTheSystemToCaptureTheScreen() {
        // Type 0 first asks for screen-capture consent. The started intent is compared by
        // component with the one MediaProjectionManager builds.
        joined(new SnapshotClient(activity, webClient)).handle("{\"type\":0}");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent capture = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        assertEquals(capture.getComponent(), intent.getComponent());
    }

    @Test
    public void aRefusedScreenRecordingIsReportedToThePage() {
        ScreenRecorderClient client = joined((ScreenRecorderClient) fragment.jsNotifyManager.getClient("CLIENT_SCREEN_RECORDER"));
        // The request code proves that the consent screen was asked for with REQUEST_CAPTURE.
        client.handle("{\"enable\":1,\"funConfig\":\"f1\"}");
        assertEquals(ScreenRecorderManager.REQUEST_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // RESULT_CANCELED with no data is reported to the page as status 0 followed by more
        // fields, and recording does not start.
        client.onActivityResult(ScreenRecorderManager.REQUEST_CAPTURE, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_SCREEN_RECORDER', {\"status\":0,"));
        assertFalse(ScreenRecorderManager.getInstance().isRecording());
    }

    @Test
    public void writingANoteOpensTheEditorInTheNotebookTheServerGives() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The notebook reply is registered before the call, and its cid nb-9 must reach the
            // noteBook extra. The editor starts only after that reply, so the test polls the
            // for-result queue while idling the main looper.
            server.put("note.example/notebook", "{\"result\":1,\"data\":{\"cid\":\"nb-9\",\"name\":\"Lectures\"}}");
            joined(new WriteNoteClient(activity, webClient)).handle("{\"type\":1,\"releateId\":\"r1\"}");
            ShadowActivity.IntentForResult started = null;
            for (int i = 0; i < 100 && started == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(activity).getNextStartedActivityForResult();
            }
            assertEquals(CreateNoteActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals("r1", started.intent.getStringExtra("releateId"));
            assertEquals("nb-9", ((NoteBook) started.intent.getParcelableExtra("noteBook")).getCid());
            assertNotNull(server.request("note.example/notebook"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void thePageTitleShowsOnTheToolbar() {
        // The title from the JSON is set on the WebToolbar's title view.
        joined(new ToolbarTitleExecutor(activity, webClient)).handle("{\"title\":\"Chapter 2\"}");
        WebToolbar toolbar = activity.findViewById(R.id.title);
        assertEquals("Chapter 2", String.valueOf(toolbar.getTitleView().getText()));
    }

    @Test
    public void thePhoneVibratesForTheTimeThePageAsks() {
        // The duration reaches the vibrator obtained from the application, whose shadow records
        // 350 ms.
        joined(new VibratorClient(activity, webClient)).handle("{\"milliseconds\":350}");
        Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(350L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aLockedPageKeepsTheScreenOn() {
        ScreenLockExecutor executor = new ScreenLockExecutor(activity, webClient);
        // lock 1 sets FLAG_KEEP_SCREEN_ON on the window. lock 0 clears that bit, which is checked
        // by masking.
        executor.handle("{\"lock\":1}");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        executor.handle("{\"lock\":0}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
