/*
 * Drives the page bridge's handlers whose names run from G to O against a real
 * WebAppViewerActivity under Robolectric, and checks what each one sends back. Every test starts
 * from a freshly built web screen. A handler is either built directly on that screen's WebClient
 * and fed a JSON payload through handle, or reached by name through the fragment's
 * JsInterfaceBridge. Results are read from the last script the WebView evaluated, from toasts and
 * dialogs, or from the next started activity's intent. Handlers that call the network are pointed
 * at a local server through a system property that each such test clears again in its finally
 * block. Tests run in name order.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.GridView;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.rklive.RkLivePlayActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.OneKeyOperationActivity;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.player.web.WebVideoPlayerActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.HomeSearchView;
import com.fanzhou.ui.WebClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.mobile.jsbridge.ClientCallback;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * Handlers G to O that reach the IM client, meetings, the location service and the page's
 * toolbar, driven as the bridge drives them.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HandlersGOScreensTest {
    /**
     * Rebuilt by openWebScreen before every test, so started-activity queues and requested
     * orientation begin empty for each test.
     */
    private WebAppViewerActivity activity;
    private WebClient webClient;
    private WebView webView;

    /**
     * Builds the web screen with inline HTML passed under the "webViewerParams" extra, then takes
     * the WebClient that handlers report through and the WebView whose evaluated scripts the
     * assertions read.
     */
    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        webClient = activity.fragment.getWebClient();
        webView = activity.findViewById(R.id.webView);
        AccountManager.getInstance().openLoginUrl(null);
    }

    /**
     * Returns only the most recent script evaluated on the WebView, so each assertion sees just
     * the latest jsBridge.trigger call and earlier ones are overwritten.
     */
    private String pageGot() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about two seconds in all, idling the main looper
     * each time so posted callbacks run. It returns quietly on timeout and leaves the failure to
     * the caller's assertion.
     */
    private void waitForPage(String part) throws InterruptedException {
        // String.valueOf turns a null result into "null", so contains does not throw before any
        // script has run.
        for (int i = 0; i < 100 && !String.valueOf(pageGot()).contains(part); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theMembersOfAnImGroupReachThePage() throws Exception {
        // Group g1 is owned by u9; the signed-in user joins it and u1 becomes an admin. The
        // expected payload lists u1 and then the signed-in user's uid, and it leaves out the
        // owner.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g1", "Lab", "{}", "u9"));
        EMClient.getInstance().groupManager().joinGroup("g1");
        EMClient.getInstance().groupManager().addGroupAdmin("g1", "u1");
        new ImGroupPersonsClient(activity, webClient).handle("{\"groupid\":\"g1\"}");
        // The key is waited on as the handler writes it, "grouid".
        waitForPage("grouid");
        assertEquals("jsBridge.trigger('CLIENT_GET_IMGROUP_PERSONS', {\"grouid\":\"g1\",\"users\":[\"u1\",\""
                + AccountManager.getInstance().getAccount().getUid() + "\"]})", pageGot());
    }

    @Test
    public void meetingsAreJoinedAndRecorded() {
        // Taps closer together than the app allows are dropped: the clock moves past the one of the
        // classical course test, which runs before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Each of the three handlers answers with a toast, and only the latest toast is compared
        // after each step.
        new JoinAvMeeting(activity, webClient).handle("{\"meetingId\":\"m1\"}");
        assertEquals("已加入会议 m1", ShadowToast.getTextOfLatestToast());

        // The same handler class covers both start and stop, chosen by the "action" field.
        new MeetingRecordHandler(activity, webClient).handle("{\"action\":\"start\"}");
        assertEquals("会议录制已开始", ShadowToast.getTextOfLatestToast());
        new MeetingRecordHandler(activity, webClient).handle("{\"action\":\"stop\"}");
        assertEquals("会议录制已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDevicesPlaceReachesThePage() throws Exception {
        // Both location permissions are granted here. refusedLocationPermissionsShowOneDialog
        // grants none and expects the handler to stop at a dialog instead.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // 31.5 and 120.25 are exact in binary floating point, so the serialized payload can be
        // matched as text.
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(31.5);
        place.setLongitude(120.25);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);

        LocationClient client = new LocationClient(activity, webClient);
        client.setFragment(activity.fragment);
        // An empty payload is enough. The place comes from the last known GPS location set above,
        // and the reply arrives asynchronously, hence the wait.
        client.handle("{}");
        waitForPage("CLIENT_USER_LOCATION");
        // startsWith is used because the payload carries further fields after latitude and
        // longitude.
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_USER_LOCATION', {\"result\":1,"
                + "\"latitude\":31.5,\"longitude\":120.25"));
    }

    @Test
    public void refusedLocationPermissionsShowOneDialog() {
        LocationClient client = new LocationClient(activity, webClient);
        client.setFragment(activity.fragment);
        client.handle("{}");
        shadowOf(Looper.getMainLooper()).idle();
        // With no location permission granted, a single handle call must leave exactly one dialog
        // shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theSearchBoxTakesTheTitlesPlaceAndTellsTheWordSearched() {
        // Collects each result the client reports as "clientName data", so the first search can be
        // checked by index.
        final List<String> results = new ArrayList<>();
        OpenSearchClient client = new OpenSearchClient(activity, webClient);
        client.setRootView(activity.fragment.getRootView());
        client.setFragment(activity.fragment);
        client.setCallback(new ClientCallback() {
            @Override
            public void onResult(String clientName, String data) {
                results.add(clientName + " " + data);
            }

            @Override
            public void onMenuEvent(String menu) {
            }

            @Override
            public void notifyState(int state) {
            }

            @Override
            public boolean isScreenActive() {
                return true;
            }
        });
        // The placeholder word becomes the hint of a HomeSearchView that the client installs as
        // the toolbar's custom title view.
        client.handle("{\"searchPlaceholderWord\":\"Find a course\"}");
        shadowOf(Looper.getMainLooper()).idle();

        HomeSearchView searchView = (HomeSearchView) client.toolbar.getCustomTitleView();
        assertEquals("Find a course", searchView.searchEdit.getHint().toString());
        searchView.searchEdit.setText("math");
        // Simulates the keyboard's search key, which makes the client report the typed word
        // through the callback instead of through the page.
        searchView.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("CLIENT_OPEN_SEARCH_UNIVERSAL {\"searchWord\":\"math\"}", results.get(0));
    }

    @Test
    public void aPublicCoursesChapterOpensOnceTheCourseIsLoaded() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        // ApiUrls reads this property, so the handler's requests reach the local server. The
        // finally block clears it so later tests do not point at a stopped server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The server answers this path with course c5. The chapter screen opens only after
            // that reply, so the test polls for the started activity.
            server.put("mobilelearn.example/gas/course/info", "{\"result\":1,\"data\":{\"id\":\"c5\",\"name\":\"Botany\"}}");
            OpenCourseKnowledgeClient client = new OpenCourseKnowledgeClient(activity, webClient);
            client.setFragment(activity.fragment);
            // activeIndex 1 picks the second entry of chapterList, so the chapter opened is k2,
            // not k1.
            client.handle(
                    "{\"id\":\"c5\",\"activeIndex\":1,\"chapterList\":[{\"id\":\"k1\"},{\"id\":\"k2\"}]}");
            Intent intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(ChapterDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("k2", intent.getStringExtra("knowledgeId"));
            assertEquals("c5", intent.getStringExtra("courseId"));
            // Opening the chapter this way marks the detail screen with isMirror 1.
            assertEquals(1, intent.getIntExtra("isMirror", 0));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aConfirmedOneKeyOperationIsDoneByTheServerAndReachesThePage() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("mobilelearn.example/oneKey/operate", "{\"result\":1,\"data\":{\"groupId\":\"g9\"}}");
            OneKeyOperationClient client = new OneKeyOperationClient(activity, webClient);
            client.setFragment(activity.fragment);
            // data is a nested object here but reaches the server as its JSON text, as checked
            // against the recorded request below.
            client.handle("{\"type\":\"createGroup\",\"title\":\"Class 3 chat\","
                    + "\"data\":{\"groupName\":\"Class 3\",\"memberIds\":[\"u1\",\"u2\"]}}");
            // The confirmation screen starts synchronously, so no polling is needed before reading
            // the intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(OneKeyOperationActivity.class.getName(), intent.getComponent().getClassName());

            // The confirmation screen is built from the handler's own intent, so its title and the
            // request it sends come from the payload above.
            OneKeyOperationActivity screen = Robolectric.buildActivity(OneKeyOperationActivity.class, intent).setup().get();
            assertEquals("Class 3 chat", screen.titleView.getText().toString());
            screen.confirmButton.performClick();
            // Confirming sends the request and finishes the screen once the server answers, so
            // finishing marks the end of the round trip.
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            StandInServer.Recorded sent = server.request("mobilelearn.example/oneKey/operate");
            assertEquals("createGroup", sent.fields.get("type"));
            assertEquals("{\"groupName\":\"Class 3\",\"memberIds\":[\"u1\",\"u2\"]}", sent.fields.get("data"));
            // The screen's result intent is handed back by hand under the client's request code,
            // as the system would. Only then does the page receive the server's data.
            client.onActivityResult(OneKeyOperationClient.REQUEST_CODE_OPERATION, Activity.RESULT_OK,
                    shadowOf(screen).getResultIntent());
            // The page sees type "groupchat" with the server's data as msg, even though the
            // request type sent was "createGroup".
            assertEquals("jsBridge.trigger('CLIENT_OPEN_ONEKEYOPERATION', {\"type\":\"groupchat\",\"msg\":{\"groupId\":\"g9\"}})",
                    pageGot());
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    /**
     * Polls about two seconds for an activity start made after an asynchronous step. It returns
     * null on timeout, so a caller fails on the null intent.
     */
    private Intent startedSoon() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void aClassicalCoursesLiveClassPlaysInTheRoomTheServerGives() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("course.example/live/room/info", "{\"status\":true,\"data\":{\"title\":\"Live 1\",\"streamName\":\"s1\"}}");
            // Moves the main looper's clock 30 seconds ahead before the tap, for the same
            // tap-spacing reason given in meetingsAreJoinedAndRecorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            new OpenClassicalCourseHandler(activity, webClient).handle(
                    "{\"courseId\":\"c1\",\"roomId\":\"r1\",\"playType\":0}");
            Intent intent = startedSoon();
            assertEquals(RkLivePlayActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("Live 1", intent.getStringExtra("title"));
            assertEquals("s1", ((LiveParams) intent.getParcelableExtra("live_params")).getStreamName());
            StandInServer.Recorded asked = server.request("course.example/live/room/info");
            // The room is looked up by the payload's roomId, which shows up in the recorded query
            // string.
            assertTrue(asked.query, asked.query.contains("roomId=r1"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aClassicalCoursesReplayPlaysOnTheVideoPlayer() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("course.example/live/room/info", "{\"status\":true,\"data\":{\"title\":\"Replay 1\",\"pullUrl\":\"https://live.example/r1.m3u8\"}}");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // playType 1 picks replay, so the server's pullUrl is played in the web video player
            // instead of the live player.
            new OpenClassicalCourseHandler(activity, webClient).handle(
                    "{\"courseId\":\"c1\",\"roomId\":\"r1\",\"liveId\":\"l1\",\"playType\":1}");
            WebVideoPlayerActivity player = Robolectric.buildActivity(WebVideoPlayerActivity.class, startedSoon()).setup().get();
            assertEquals("https://live.example/r1.m3u8", shadowOf(player.videoView).getVideoURIString());
            // The room title from the server becomes the player's first series entry.
            assertEquals("Replay 1", player.seriesList.getAdapter().getItem(0));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aReadingNoteOfASubjectOpensTheEditorInTheUsersNotebook() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The notebook the server returns is passed to the editor as a parcelable, so its name
            // shows which notebook the note goes into.
            server.put("note.example/notebook", "{\"result\":1,\"data\":{\"cid\":\"nb1\",\"name\":\"Reading\"}}");
            NoteWriteClient client = new NoteWriteClient(activity, webClient);
            client.setFragment(activity.fragment);
            client.handle("{\"cataid\":\"100000001\",\"key\":\"s3\","
                    + "\"att_subject\":{\"settings\":{\"otherConfig\":\"{\\\"id\\\":\\\"r5\\\"}\"}}}");
            Intent intent = startedSoon();
            assertEquals(CreateNoteActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("r5", intent.getStringExtra("releateId"));
            assertTrue(intent.getBooleanExtra("isReadNoteDraft", false));
            assertEquals("Reading", ((NoteBook) intent.getParcelableExtra("noteBook")).getName());
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theTopicEditorOfAPageOffersWhatTheUserMayDoInTheGroup() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("learn.example/group/info", "{\"result\":1,\"data\":{\"id\":\"g1\",\"bbsid\":\"b1\",\"groupAuth\":{\"addMem\":1}}}");
            // Goes through the bridge's registry by protocol name instead of building the handler
            // directly, then reads the group's rights from the server.
            activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_CREATE_TOPIC", "{\"groupId\":\"g1\",\"groupBBSId\":\"b1\"}");
            CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class, startedSoon()).setup().get();
            // The operation panel is opened while the content field has focus, as it would be
            // while the user is typing.
            shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.etContent));
            editor.findViewById(R.id.btnOperaPanel).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // With the right to add members, sign-in and examination join the thirteen items.
            assertEquals(15, ((GridView) editor.operationFragment.getView()).getAdapter().getCount());
            // The group is looked up by both the groupId and bbsid the page sent.
            assertTrue(server.request("learn.example/group/info").query.contains("groupId=g1&bbsid=b1"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aGroupOpensOnItsTopicsOrItsResources() {
        // The keys are read in this exact case, "GroupId" and "Groupbbsid". sourceType comes
        // through as the "from" extra.
        new OpenGroupClient(activity, webClient).handle("{\"GroupId\":\"g1\",\"Groupbbsid\":\"b1\",\"sourceType\":2}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g1", intent.getStringExtra("groupId"));
        assertEquals("b1", intent.getStringExtra("bbsId"));
        assertEquals(2, intent.getIntExtra("from", 0));

        // The resources opener reuses the topic list screen and tells it apart only by the
        // presence of a "resourceType" extra.
        new OpenGroupResExecutor(activity, webClient).handle("{\"GroupId\":\"g2\",\"Groupbbsid\":\"b2\"}");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g2", intent.getStringExtra("groupId"));
        assertTrue(intent.hasExtra("resourceType"));
    }

    @Test
    public void pagesAskedForByNameOpenInANewWebScreen() throws Exception {
        // Each class here must be a BaseJsClient with a public (Activity, WebClient) constructor,
        // or the reflective construction below throws.
        Class<?>[] openers = {OpenUrlExecutor.class, ImportToCourseExecutor.class, LessonChooseChapterExecutor.class,
                MediaScreenCastExecutor.class, OpenAboutUserCollectionExecutor.class, OpenAboutUserFocusExecutor.class,
                OpenAboutUserFocusOnExecutor.class, OpenActiveRepositoryExecutor.class, OpenBookDetailExecutor.class,
                OpenClassManagerExecutor.class, OpenContactsDepartmentExecutor.class,
                OpenCourseChapterExecutor.class, OpenDiscussTaskExecutor.class, OpenGroupListExecutor.class,
                OpenLiveExecutor.class, OpenLiveNativeUiExecutor.class, OpenLogListExecutor.class, OpenMyResExecutor.class,
                OpenNoteFolderByTypeExecutor.class, OpenNoteFolderExecutor.class, OpenRemindExecutor.class,
                OpenReportPageExecutor.class, OpenWifiPunchClockExecutor.class};
        for (Class<?> type : openers) {
            // The URL carries the class name, so an intent left over from another handler would
            // fail the URL check.
            String url = "https://page.example/" + type.getSimpleName();
            BaseJsClient client = (BaseJsClient) type.getConstructor(Activity.class, WebClient.class)
                    .newInstance(activity, webClient);
            client.handle("{\"url\":\"" + url + "\"}");
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start made by its own handler.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The class name is the assertion message, so a failure shows which opener broke.
            assertEquals(type.getSimpleName(), WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(url, ((WebViewerParams) intent.getParcelableExtra("webViewerParams")).getUrl());
        }
    }

    @Test
    public void thePageLearnsAboutTheUserAndOpensTheirPages() {
        new GetUserInfoExecutor(activity, webClient).handle("{}");
        // Only the opening and the puid are fixed. The rest of the user info depends on the
        // signed-in account.
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_GET_USERINFO', {")
                && pageGot().contains("\"puid\":\"" + AccountManager.getInstance().getAccount().getPuid() + "\""));
        new GetIpExecutor(activity, webClient).handle("{}");
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_GET_IP', {"));
        new OpenPacketExecutor(activity, webClient).handle("{\"id\":\"p1\"}");
        // Payload id p1 gives status 0 in the reply.
        assertEquals("jsBridge.trigger('CLIENT_OPEN_PACKET', {\"status\":0})", pageGot());

        new GyroscopeRotateChangeExecutor(activity, webClient).handle("{\"enable\":1}");
        // enable 1 makes the screen follow the sensor's orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // puid is a string here and a number in the next call, and both reach the login info
        // screen.
        new OpenUserInfoExecutor(activity, webClient).handle("{\"puid\":\"77\"}");
        assertEquals(LoginInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        new OpenAboutUserExecutor(activity, webClient).handle("{\"puid\":78}");
        assertEquals(LoginInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        new OpenNoteDetailExecutor(activity, webClient).handle("{\"noteId\":\"n3\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("n3", intent.getStringExtra("noteId"));
    }

    @Test
    public void aPagesProtocolReachesItsHandlerThroughTheRegistry() {
        // Bridge notifications are delivered through the main looper, so it is idled before
        // reading the page. Both notifications reach the same result as calling the handlers
        // directly.
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_PACKET", "{\"id\":\"p1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_OPEN_PACKET', {\"status\":0})", pageGot());

        // A group id alone, without a bbs id, is enough for the group's screen to open with it.
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_GROUP", "{\"GroupId\":\"g4\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("g4", shadowOf(activity).getNextStartedActivity().getStringExtra("groupId"));
    }

    @Test
    public void noticesFoldersAndSeatsOpenWithWhatThePageSent() {
        // The payload key is "couseId" as the page sends it, and it reaches the notice list as the
        // "courseId" extra.
        new OpenNoticeList(activity, webClient).handle("{\"notice_type\":2,\"couseId\":\"c3\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Screens here are compared by class name string, without importing their classes.
        assertEquals("com.elnoren.mobile.notify.ui.NoticeListActivity", intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("notice_type", 0));
        assertEquals("c3", intent.getStringExtra("courseId"));

        OpenTopicFolderClient folder = new OpenTopicFolderClient(activity, webClient);
        folder.setFragment(activity.fragment);
        folder.handle("{\"bbsid\":\"b7\",\"name\":\"Week 1\",\"folder_uuid\":\"f1\"}");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.group.ui.TopicListInFolderActivity", intent.getComponent().getClassName());

        // The seat chooser opens even with an empty payload.
        new OpenChooseSeatClient(activity, webClient).handle("{}");
        assertEquals("com.elnoren.reserveseat.ui.ChooseSeatMainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
