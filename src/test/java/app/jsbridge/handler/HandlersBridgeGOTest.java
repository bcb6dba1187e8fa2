/*
 * Opens WebAppViewerActivity with inline HTML and a local test server, then posts protocol
 * notifications through the fragment's JsInterfaceBridge the way a page does. Each test checks one
 * handler's effect: the JavaScript evaluated back into the WebView, the next started activity and
 * its extras, requests the server recorded, or state in shared managers. post idles the main
 * looper once, which is enough for handlers that answer at once. Handlers that call the server are
 * checked through await. Several tests then build the started screen with Robolectric and drive it
 * through list clicks, dialog buttons or receiveResult, to follow the round trip back to the page.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.course.grouptask.GroupTaskActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.recognition.RecognitionActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.robot.RobotActivity;
import com.elnoren.mobile.study.account.OtherLoginActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.widget.ReaderEx4Phone;
import com.selnevio.recordereditor.activity.NoteListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.client.mobile.clouddisk.CloudDiskUtils;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.main.mobile.topic.db.GroupTopicCacheDao;
import app.meeting.record.action.MeetingRecordManager;
import app.mobile.main.ocr.TempFileProvider;
import app.net.ApiUrls;
import app.notice.detail.NoticeEditorFragment;
import app.note.db.NoteDbHelper;
import app.todo.sync.ScheduleDao;
import app.todo.sync.ScheduleManager;
import app.note.detail.NoteListFragment;
import app.note.detail.UserTopicsFragment;
import app.subscription.ui.SubsFragment;
import avmeeting.AvMeetingService;
import core.editor.RichEditEvent;
import server.StandInServer;

/**
 * Handlers G to S reached the way a page reaches them: by protocol name through the web screen's
 * bridge, each doing what its protocol says.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersBridgeGOTest {
    private WebAppViewerActivity activity;
    private WebAppViewerFragment fragment;
    private WebView webView;
    private StandInServer server;
    /**
     * The signed-in account's puid, read once after login. Tests compare page-supplied ids against
     * it to pick between "own" and "other user" branches.
     */
    private String puid;

    @Before
    public void openWebScreen() throws Exception {
        // The server and its property are set before the screen is built, so anything the screen
        // asks for at creation already reaches the test server.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
        puid = AccountManager.getInstance().getAccount().getPuid();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://www.elnoren.example/page");
        params.html = "<html><body>page</body></html>";
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        fragment = activity.fragment;
        webView = activity.findViewById(R.id.webView);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    /** The page posts a notification, as androidjsbridge.postNotification does. */
    private void post(String name, String json) {
        // JsInterfaceBridge is an inner class, so it is created from this fragment instance. A
        // single idle runs whatever the handler posted to the main thread.
        fragment.new JsInterfaceBridge().postNotification(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pageGot() {
        // Only the latest evaluated script is kept, so each check sees the most recent answer; the
        // value is null until something has been evaluated.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next one
        // or null; the assertNull checks after rejected posts rely on this.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Waits for background work (server calls) and what it posts back to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 150 rounds of 20 ms, about three seconds, and then fails through the
        // final assertTrue.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The request that reached the server stand-in at path, once it came. */
    private StandInServer.Recorded request(String path) throws InterruptedException {
        // Waits for the first recorded request whose path matches. Paths lack the host segment of
        // put keys, so the key ending in /recognize is matched as "recognize".
        await(() -> find(path) != null);
        return find(path);
    }

    private StandInServer.Recorded find(String path) {
        // Scans oldest first and returns null when nothing matched, which the test for files
        // outside the cache folder uses to show no upload was sent.
        for (StandInServer.Recorded request : server.requests()) {
            if (path.equals(request.path)) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void recentRecordsAreAnsweredToThePage() {
        ResourceLog log = new ResourceLog();
        log.setCataid("100000001");
        log.setKey("book-7");
        ResourceLogRepository.getInstance().addResourceLog(activity, log);
        post("CLIENT_GET_RECENT_RECORD", "{}");
        // The answer is a jsBridge.trigger call naming the protocol, with the stored records under
        // "list".
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_GET_RECENT_RECORD', {\"list\":[{"));
        assertTrue(pageGot(), pageGot().contains("\"key\":\"book-7\""));
    }

    @Test
    public void theNoteListOpensForTheSignedInUserOnly() {
        post("CLIENT_OPEN_HYNOTE", "{}");
        Intent notes = started();
        assertEquals(NoteListActivity.class.getName(), screen(notes));
        assertEquals(puid, notes.getStringExtra("userId"));
        // After logout the same post must start nothing, so the note list opens only for a
        // signed-in user.
        AccountManager.getInstance().logout();
        post("CLIENT_OPEN_HYNOTE", "{}");
        assertNull(started());
    }

    @Test
    public void myLessonResourcesOpenTheCourseList() {
        // An empty string, not JSON, is what this post carries.
        post("CLIENT_OPEN_MYLESSONRES", "");
        WebViewerParams params = started().getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl(), params.getUrl().endsWith("courselist?type=1"));
    }

    @Test
    public void aPhotoIsRecognisedByTheServerAndItsTextShown() throws Exception {
        server.put("ocr.campus-app.example/recognize", "{\"words\":\"Photosynthesis\"}");
        post("CLIENT_PHOTO_OCR", "{}");
        // The camera is started for a result, and its intent names the file the photo must be
        // written to.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Drains the camera intent from the plain started queue as well, so the next started()
        // returns the recognition screen.
        started();
        File photo = new File(camera.getStringExtra("outputFilePath"));
        assertEquals(TempFileProvider.getTempFile(activity), photo);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Three bytes stand for the photo. RESULT_OK then makes the handler send the file to the
        // server and open the recognised text.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shown = started();
        assertEquals(RecognitionActivity.class.getName(), screen(shown));
        assertEquals("Photosynthesis", shown.getStringExtra("receive_content"));
        assertTrue(request("recognize").files.containsKey("image"));
    }

    @Test
    public void theAiAssistantOpens() {
        post("CLIENT_OPEN_AIASSISTANT", "{}");
        assertEquals(RobotActivity.class.getName(), screen(started()));
    }

    @Test
    public void theCloudDiskOpensAsThePageAsks() {
        post("CLIENT_OPEN_CLOUD_DISK", "{\"folderEnable\":1,\"titleClickAble\":0}");
        Intent disk = started();
        assertEquals(CloudFileListActivity.class.getName(), screen(disk));
        assertEquals(1, disk.getIntExtra("folderEnable", -1));
        assertEquals("the account's unit", "1", disk.getStringExtra("fid"));
    }

    @Test
    public void myNoteListOpensInTheFragmentScreen() {
        post("CLIENT_OPEN_MY_NOTE_LIST", "{}");
        Intent notes = started();
        assertEquals(FragmentContainerActivity.class.getName(), screen(notes));
        assertEquals(NoteListFragment.class.getName(), notes.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
    }

    @Test
    public void aNoticeOpensByItsId() {
        // A NoticeID of 0 must start nothing; a real id opens the notice, together with the class
        // id.
        post("CLIENT_OPEN_NOTICE_BYID", "{\"NoticeID\":0}");
        assertNull(started());
        post("CLIENT_OPEN_NOTICE_BYID", "{\"NoticeID\":42,\"ClazzId\":7}");
        Intent notice = started();
        assertEquals(NoticeBodyActivity.class.getName(), screen(notice));
        assertEquals(42, notice.getIntExtra("noticeId", 0));
        assertEquals(7, notice.getIntExtra("clazzId", 0));
    }

    @Test
    public void recentUseOpensWithTheCommonUsedFlag() {
        post("CLIENT_OPEN_RECENT_USE", "{\"showCommonUsed\":1}");
        Intent recent = started();
        assertEquals(RecentRecordActivity.class.getName(), screen(recent));
        assertEquals(1, recent.getIntExtra("type", 0));
    }

    @Test
    public void eachKindOfResourceOpensItsScreen() {
        post("CLIENT_OPEN_RES", "{\"cataid\":\"100000015\",\"key\":\"k1\","
                + "\"content\":{\"title\":\"Link\",\"url\":\"https://res.example/link\"}}");
        WebViewerParams params = started().getParcelableExtra("webViewerParams");
        assertEquals("https://res.example/link", params.getUrl());
        assertEquals("Link", params.getTitle());

        // Moves the main looper's clock on by a second and runs what came due, so the next post is
        // a second apart from this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        post("CLIENT_OPEN_RES", "{\"cataid\":\"100000020\",\"key\":\"42\",\"content\":{\"uuid\":\"u42\"}}");
        Intent topic = started();
        assertEquals(TopicBodyActivity.class.getName(), screen(topic));
        // The key "42" arrives as a string and must end up as the long topicId 42.
        assertEquals(42, topic.getBundleExtra("args").getLong("topicId"));
        assertEquals("u42", topic.getBundleExtra("args").getString("uuid"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        post("CLIENT_OPEN_RES", "{\"cataid\":\"100000013\",\"key\":\"g4\",\"content\":{\"bbsid\":\"b4\",\"name\":\"Chess club\"}}");
        Intent group = started();
        assertEquals(TopicListActivity.class.getName(), screen(group));
        assertEquals("g4", group.getStringExtra("groupId"));
        assertEquals("b4", group.getStringExtra("bbsId"));
    }

    @Test
    public void aTopicOpensWithItsGroup() throws Exception {
        server.put("learn.example/topic/body", "{\"result\":1,\"data\":{\"id\":42,\"title\":\"Chess night\"}}");
        post("CLIENT_OPEN_TOPIC", "{\"GroupId\":\"g4\",\"Groupbbsid\":\"b4\",\"TopicId\":42}");
        Intent opened = started();
        assertEquals("b4", opened.getBundleExtra("args").<Group>getParcelable("groupInfo").getBbsid());

        // The topic's body is kept for its group, for reading offline.
        Robolectric.buildActivity(TopicBodyActivity.class, opened).setup();
        await(() -> GroupTopicCacheDao.getInstance(activity).getCache(puid, "g4", "42") != null);
    }

    @Test
    public void subscriptionsOpenMineOrTheOtherUsers() {
        // Sending the signed-in user's own puid opens their own resources. A different uid opens
        // that user's subscriptions, with uname passed on as "name".
        post("CLIENT_OPEN_SUBS", "{\"puid\":\"" + puid + "\"}");
        assertEquals(ResourceActivity.class.getName(), screen(started()));
        post("CLIENT_OPEN_SUBS", "{\"uid\":\"555\",\"uname\":\"Ada\"}");
        Intent other = started();
        assertEquals(SubsFragment.class.getName(), other.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertEquals("555", other.getStringExtra("uid"));
        assertEquals("Ada", other.getStringExtra("name"));
    }

    @Test
    public void aSubscriptionAndARelatedGroupOpenFromTheirLists() throws Exception {
        server.put("apps.campus-app.example/subscriptions", "{\"data\":[{\"title\":\"Today\",\"cataid\":\"100000015\","
                + "\"key\":\"r1\",\"content\":{\"resUrl\":\"https://news.example/today\",\"resTitle\":\"Today\"}}]}");
        post("CLIENT_OPEN_SUBS", "{\"uid\":\"555\",\"uname\":\"Ada\"}");
        // Opens the other user's subscription list, taps its single row and expects that
        // resource's resUrl as the web page URL.
        WebViewerParams page = tapFirstRow(started()).getParcelableExtra("webViewerParams");
        assertEquals("https://news.example/today", page.getUrl());

        server.put("group.campus-app.example/groups/related", "{\"data\":[{\"id\":\"g9\",\"bbsid\":\"b9\",\"name\":\"Chess\"}]}");
        post("CLIENT_OPEN_ABOUTUSER_GROUPS", "{\"puid\":555,\"realname\":\"Ada\",\"sex\":0}");
        Intent group = tapFirstRow(started());
        assertEquals(TopicListActivity.class.getName(), screen(group));
        assertEquals("g9", group.getStringExtra("groupId"));
        assertEquals("b9", group.getStringExtra("bbsId"));
    }

    /** Shows the list screen of the intent, taps its first row once it is listed; the screen that opens. */
    private static Intent tapFirstRow(Intent list) throws InterruptedException {
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, list).setup().get();
        ListView rows = ((ListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theTeacherTaskListOpensTheHubOfItsClass() throws Exception {
        post("CLIENT_OPEN_TEACHER_TASK_LIST", "{\"courseId\":\"c1\"}");
        // Without classId the handler starts nothing.
        assertNull(started());
        server.put("mobilelearn.example/gas/course/info", "{\"result\":1,\"data\":{\"id\":\"c1\",\"name\":\"Algebra\","
                + "\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\"},{\"id\":\"k2\",\"name\":\"Class B\"}]}}");
        server.put("mobilelearn.example/gas/task/list", "{\"result\":1,\"data\":[]}");
        post("CLIENT_OPEN_TEACHER_TASK_LIST", "{\"courseId\":\"c1\",\"classId\":\"k2\",\"personId\":\"p3\"}");
        // The task screen is expected to finish itself after reading the course info and to start
        // the group task hub. The hub's title must be the name of the class whose id matches
        // classId k2, which is Class B.
        ClassTaskActivity tasks = Robolectric.buildActivity(ClassTaskActivity.class, started()).setup().get();
        await(tasks::isFinishing);
        GroupTaskActivity hub = Robolectric.buildActivity(GroupTaskActivity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        await(() -> "Class B".contentEquals(hub.toolbar.getTitleView().getText()));
    }

    @Test
    public void anOperationLogReachesTheServer() throws Exception {
        post("CLIENT_ICLASS_OPT_LOG", "{\"opt\":\"sign\"}");
        // The posted JSON must reach the server unchanged, as the "data" form field.
        assertEquals("{\"opt\":\"sign\"}", request("iclass/optlog").fields.get("data"));
    }

    @Test
    public void otherLoginOpensOnlyForAGuest() {
        post("CLIENT_OTHERS_LOGIN", "");
        // While signed in, the handler only shows this toast and starts nothing; after logout the
        // same post opens the login screen.
        assertEquals("你当前已经登陆", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        AccountManager.getInstance().logout();
        post("CLIENT_OTHERS_LOGIN", "");
        assertEquals(OtherLoginActivity.class.getName(), screen(started()));
    }

    @Test
    public void aFileIsUploadedForThePageAndTheAnswerHandedBack() throws Exception {
        server.put("upload.example/file", "{\"status\":1,\"objectId\":\"f9\"}");
        File file = new File(activity.getCacheDir(), "essay.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("text".getBytes("UTF-8"));
        }
        post("CLIENT_PROXY_UPLOADFILE", "{\"url\":\"https://upload.example/file\",\"path\":\"" + file.getPath() + "\"}");
        await(() -> pageGot() != null && pageGot().contains("CLIENT_PROXY_UPLOADFILE"));
        // The server's answer body is handed to the page verbatim inside the trigger call.
        assertEquals("jsBridge.trigger('CLIENT_PROXY_UPLOADFILE', {\"status\":1,\"objectId\":\"f9\"})", pageGot());
        assertTrue(request("file").files.containsKey("file"));
    }

    @Test
    public void aFileOutsideTheCacheFolderIsNotUploaded() throws Exception {
        server.put("upload.example/file", "{\"status\":1,\"objectId\":\"f9\"}");
        // The same text file, placed in the files folder instead of the cache folder, must produce
        // status 0 and no request at all.
        File file = new File(activity.getFilesDir(), "essay.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("text".getBytes("UTF-8"));
        }
        post("CLIENT_PROXY_UPLOADFILE", "{\"url\":\"https://upload.example/file\",\"path\":\"" + file.getPath() + "\"}");
        await(() -> pageGot() != null && pageGot().contains("CLIENT_PROXY_UPLOADFILE"));
        assertEquals("jsBridge.trigger('CLIENT_PROXY_UPLOADFILE', {\"status\":0})", pageGot());
        assertNull(find("file"));
    }

    @Test
    public void aBookIsDownloadedAndReadInTheReader() throws Exception {
        server.put("book.example/b1.txt", "Chapter one");
        // The first payload opens the downloaded text in the reader, whose content view holds a
        // scrolling container with a TextView first.
        post("CLIENT_READ_BOOK", "{\"ssid\":\"b1\",\"bookType\":4,\"title\":\"Optics\",\"pdzUrl\":\"https://book.example/b1.txt\"}");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = started();
        assertEquals(ReaderEx4Phone.class.getName(), screen(reader));
        ReaderEx4Phone shown = Robolectric.buildActivity(ReaderEx4Phone.class, reader).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Chapter one", String.valueOf(((TextView) scroll.getChildAt(0)).getText()));
        assertEquals("Optics", String.valueOf(shown.getTitle()));

        // An office book opens in the server's viewer page for its type.
        server.put("book.example/b2.docx", "docx");
        // The second payload instead opens the web viewer, whose loaded URL is the server's viewer
        // address with a file parameter ending in the downloaded file's name.
        post("CLIENT_READ_BOOK", "{\"ssid\":\"b2\",\"bookType\":7,\"title\":\"Essay\",\"pdzUrl\":\"https://book.example/b2.docx\"}");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, started()).setup().get();
        String loaded = shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.url() + "/office.example/viewer/docx?file=file"));
        assertTrue(loaded, loaded.endsWith("b2.docx"));
    }

    @Test
    public void theReadingTimeOpensForTheOwnProfileOnly() {
        post("CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":555}");
        // A puid other than the signed-in user's must start nothing.
        assertNull(started());
        post("CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":" + puid + "}");
        Intent page = started();
        assertEquals(WebAppViewerActivity.class.getName(), screen(page));
        assertEquals(ApiUrls.getReadTimeUrl(), page.getStringExtra("url"));
    }

    @Test
    public void aCertificationChangeLoadsTheAccountAgain() {
        AccountManager.getInstance().logout();
        // Posted while logged out: the handler must load the account again, so the app is no
        // longer a guest, and then answer status 1.
        post("CLIENT_REFRESH_CERTIFY_STATUS", "{}");
        assertFalse(AccountManager.getInstance().isGuest());
        assertEquals("jsBridge.trigger('CLIENT_REFRESH_CERTIFY_STATUS', {\"status\":1})", pageGot());
    }

    @Test
    public void repliesToTheUserOpenInTheWebScreen() {
        post("CLIENT_REPLY_MINE", "{\"title\":\"Replies\",\"url\":\"https://www.elnoren.example/replies\"}");
        WebViewerParams params = started().getParcelableExtra("webViewerParams");
        assertEquals("Replies", params.getTitle());
        assertEquals("https://www.elnoren.example/replies", params.getUrl());
    }

    @Test
    public void aBookmarkIsSubscribedOnTheServerAndTheStatusAnswered() throws Exception {
        server.put("home.campus-app.example/apis/subscribe/addResource", "{\"status\":1}");
        post("CLIENT_RES_BOOKMARK", "{\"key\":\"r5\"}");
        await(() -> pageGot() != null && pageGot().contains("CLIENT_RES_BOOKMARK"));
        assertEquals("jsBridge.trigger('CLIENT_RES_BOOKMARK', {\"key\":\"r5\",\"status\":1})", pageGot());
        // The page's JSON goes to the server as the "resource" field, and the page's answer
        // repeats the key along with the server's status.
        assertEquals("{\"key\":\"r5\"}", request("apis/subscribe/addResource").fields.get("resource"));
    }

    @Test
    public void aCommentIsTypedAndHandedToThePage() {
        post("CLIENT_RESCOMMENT_EDIT", "{\"resId\":\"r1\"}");
        // The handler shows an AlertDialog whose custom view is the EditText; the positive button
        // hands the typed text to the page next to resId.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Well put");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_RESCOMMENT_EDIT', {\"resId\":\"r1\",\"content\":\"Well put\"})", pageGot());
    }

    /** Stands for the rich editor that listens for the page's edit menu. */
    public static class EditMenuListener {
        String params;

        @Subscribe
        public void onEvent(RichEditEvent event) {
            params = event.params;
        }
    }

    @Test
    public void theRichEditMenuIsHandedToTheEditor() {
        EditMenuListener editor = new EditMenuListener();
        EventBus.getDefault().register(editor);
        try {
            post("CLIENT_RICHEIDTOR_EDIT_MENU", "{\"menu\":\"bold\"}");
            assertEquals("{\"menu\":\"bold\"}", editor.params);
        } finally {
            EventBus.getDefault().unregister(editor);
        }
    }

    @Test
    public void editDoneReturnsTheContentAndClosesThePage() {
        // The payload is raw HTML, not JSON, and comes back unchanged in the result intent.
        post("CLIENT_RICHEIDTOR_EDIT_DONE", "<p>done</p>");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("<p>done</p>", shadowOf(activity).getResultIntent().getStringExtra("Vaule"));
    }

    @Test
    public void aMeetingJoinedFromThePageIsRecordedAsItAsks() {
        // The meeting id is recorded first; the record actions then move the state to recording
        // and back to idle.
        post("CLIENT_JOIN_AV_MEETING", "{\"meetingId\":\"m-8\"}");
        assertEquals("m-8", AvMeetingService.getMeetingId());
        post("CLIENT_MEETING_RECORD_ACTIONS", "{\"action\":\"start\"}");
        assertEquals(MeetingRecordManager.STATE_RECORDING, AvMeetingService.getRecordState());
        post("CLIENT_MEETING_RECORD_ACTIONS", "{\"action\":\"stop\"}");
        assertEquals(MeetingRecordManager.STATE_IDLE, AvMeetingService.getRecordState());
    }

    @Test
    public void theScheduleListShowsAndSyncsTheTodos() throws Exception {
        ScheduleInfo local = new ScheduleInfo();
        local.setTitle("Book the hall");
        local.setAccount(puid);
        ScheduleManager.getInstance(activity).insertTodo(activity, local);
        String pulled = "{\"todos\":[{\"id\":41,\"content\":" + JSONObject.quote("{\"title\":\"Hand in the essay\",\"account\":\""
                + puid + "\"}") + ",\"isDeleted\":0}],\"labels\":[],\"pullTime\":1700}";
        server.put("todo.service.example/interface/synchrodata/pulldata", "{\"result\":1,\"data\":" + JSONObject.quote(pulled) + "}");
        server.put("todo.service.example/interface/synchrodata/pushtodos",
                "{\"result\":1,\"data\":" + JSONObject.quote("[{\"id\":42,\"cId\":" + local.getCid() + "}]") + "}");

        post("CLIENT_OPEN_SCHEDULE", "{}");
        ScheduleListActivity schedule = Robolectric.buildActivity(ScheduleListActivity.class, started()).setup().get();
        await(() -> ScheduleDao.getInstance(activity).findBySid(42) != null);

        assertEquals(2, schedule.adapter.getCount());
        assertEquals("Book the hall", schedule.adapter.getItem(0));
        assertEquals("Hand in the essay", schedule.adapter.getItem(1));
        assertTrue(server.request("todo.service.example/interface/synchrodata/pushtodos").body.contains("\"doType\":1"));
    }

    @Test
    public void theScreenCastStartsAndStops() {
        // Status 1 starts casting with the given URL; status 0 with the same resType stops it.
        post("CLIENT_SCREEN_CAST_STATUS_CHANGED", "{\"status\":1,\"url\":\"https://cast.example/ppt\",\"resType\":2}");
        assertTrue(ClassCastScreenManager.getInstance().casting);
        assertEquals("https://cast.example/ppt", ClassCastScreenManager.getInstance().url);
        post("CLIENT_SCREEN_CAST_STATUS_CHANGED", "{\"status\":0,\"resType\":2}");
        assertFalse(ClassCastScreenManager.getInstance().casting);
    }

    @Test
    public void theScreenStateIsAnswered() {
        post("CLIENT_SCREEN_STATE", "{}");
        assertEquals("jsBridge.trigger('CLIENT_SCREEN_STATE', {\"stateFlag\":1})", pageGot());
    }

    /** The list that a picker shows, once it holds more than count rows. */
    private static ListView listOf(Activity picker, int count) throws InterruptedException {
        // The picker's content view holds the list as its first child. The await asks for more
        // than count rows, so count 4 waits for five or more.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > count);
        return list;
    }

    @Test
    public void aResourcePickedFromTheUsersResourcesIsAnsweredToThePage() throws Exception {
        String optics = "{\"cataid\":\"100000015\",\"key\":\"r2\",\"content\":{\"title\":\"Optics\"}}";
        // Four resources of three kinds, whose shown names come from title, resTitle, appname and
        // folderName in turn. Row 0 is not one of them, so the names are checked from row 1 on.
        server.put("mooc1-api.example/resource/search", "{\"data\":[" + optics + ","
                + "{\"cataid\":\"100000015\",\"key\":\"w1\",\"content\":{\"resTitle\":\"Maps page\"}},"
                + "{\"cataid\":\"100000001\",\"key\":\"a1\",\"content\":{\"appname\":\"Maps\"}},"
                + "{\"cataid\":\"100000017\",\"key\":\"f1\",\"content\":{\"folderName\":\"Maths\"}}]}");
        post("CLIENT_SELECT_RES", "{\"max\":1}");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ResourceActivity picker = Robolectric.buildActivity(ResourceActivity.class, request).setup().get();
        shadowOf(picker).setCallingActivity(activity.getComponentName());
        ListView list = listOf(picker, 4);
        String[] names = {"Optics", "Maps page", "Maps", "Maths"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getAdapter().getItem(i + 1));
        }
        // Picks Optics at row 1; the content view's second child then confirms, and the picker's
        // result is handed back to the web screen.
        list.performItemClick(null, 1, 0);
        ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(1).performClick();
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The page must get the picked resource's JSON exactly as the server listed it.
        assertEquals("jsBridge.trigger('CLIENT_SELECT_RES', " + optics + ")", pageGot());
        assertTrue(request("resource/search").query.contains("puid=" + puid));
    }

    @Test
    public void cloudFilesPickedFromTheUsersDiskAreAnsweredToThePage() throws Exception {
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"f1\",\"name\":\"Photos\",\"isfile\":false,\"restype\":\"RES_TYPE_YUNPAN_FOLDER\"},"
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"isfile\":true}]}");
        post("CLIENT_SELECT_CLOUDRES", "{\"maxCount\":1}");
        CloudFileListActivity disk = Robolectric.buildActivity(CloudFileListActivity.class, started()).setup().get();
        RecyclerView rows = disk.findViewById(R.id.recycler_view);
        // The listing has one folder and one file, so two rows. Only the file row's selector is
        // clicked, and the toolbar's second right action confirms.
        await(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(R.id.cb_selector).performClick();
        ((CToolbar) disk.findViewById(R.id.title_bar)).getRightAction2().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String answer = pageGot();
        assertTrue(answer, answer.startsWith("jsBridge.trigger('CLIENT_SELECT_CLOUDRES', ["));
        // The answer looks like jsBridge.trigger('…', [ … ]). Taking from the first '[' up to the
        // last character drops the closing ')' and leaves the JSON array to parse back.
        List<CloudDiskFile1> files = CloudDiskUtils.parseFiles(answer.substring(answer.indexOf('['), answer.length() - 1),
                AccountManager.getInstance().getAccount());
        assertEquals(1, files.size());
        assertEquals("r1", files.get(0).getResid());
        assertEquals("Report.pdf", files.get(0).getName());
    }

    @Test
    public void aNotePickedFromTheUsersNotesIsAnsweredToThePage() throws Exception {
        Note note = new Note();
        note.setCid("n1");
        note.setTitle("Week 3");
        note.setUserId(puid);
        NoteDbHelper.getInstance(activity).saveNote(note);
        post("CLIENT_SELECT_NOTE", "{}");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        NoteListActivity picker = Robolectric.buildActivity(NoteListActivity.class, request).setup().get();
        shadowOf(picker).setCallingActivity(activity.getComponentName());
        assertEquals("Week 3", picker.getListAdapter().getItem(0));
        // Passing the header count as the position picks the first note row past any header rows.
        picker.getListView().performItemClick(null, picker.getListView().getHeaderViewsCount(), 0);
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_SELECT_NOTE', {"));
        assertTrue(pageGot(), pageGot().contains("\"cid\":\"n1\""));
    }

    @Test
    public void anAffairOpensTheNoticeEditorWithItsTitleAndContent() {
        post("CLIENT_SEND_AFFAIR", "{\"title\":\"Trip\",\"content\":\"Bring water\"}");
        Intent request = started();
        assertEquals(CreateNoticeEditorActivity.class.getName(), screen(request));
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, request).setup().get();
        NoticeEditorFragment notice = (NoticeEditorFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fl_notice_editor);
        // The title is shown as soon as the editor opens. The content reaches the editor page only
        // after readyDom, as a setNoteHtml call.
        assertEquals("Trip", notice.getTitleText());
        notice.editorBridge.new JsInterface().readyDom();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setNoteHtml(\"Bring water\")", shadowOf(notice.editorWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void aShakeIsToldToThePageWhileItAsks() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        post("CLIENT_SHAKE_STATUS", "{\"status\":1}");
        // An x reading of 25 with gravity on z is the shake the handler must report while status 1
        // is set. Status 0 must unregister every sensor listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{25f, 0f, 9.8f}).setTimestamp(1).build());
        assertEquals("jsBridge.trigger('CLIENT_SHAKE_STATUS', {\"shake\":1})", pageGot());
        post("CLIENT_SHAKE_STATUS", "{\"status\":0}");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void sharedNotesOpenWithATitleForWhoseTheyAre() {
        // The user's own puid gives the "my notes" title. Another user's puid gives the other
        // title and passes realname on as aboutUserName.
        post("CLIENT_OPEN_ABOUTUSER_SHARENOTES", "{\"puid\":" + puid + "}");
        Intent mine = started();
        assertEquals(UserTopicsFragment.class.getName(), mine.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertEquals(activity.getString(R.string.js_xuexitong_mynote), mine.getStringExtra("title"));
        post("CLIENT_OPEN_ABOUTUSER_SHARENOTES", "{\"puid\":555,\"realname\":\"Ada\",\"sex\":0}");
        Intent hers = started();
        assertEquals(activity.getString(R.string.js_xuexitong_hernote), hers.getStringExtra("title"));
        assertEquals("Ada", hers.getStringExtra("aboutUserName"));
    }
}
