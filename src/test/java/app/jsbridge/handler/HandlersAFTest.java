/*
 * Tests more jsbridge handlers for protocols A to F. They are built directly with a
 * WebAppViewerActivity and its WebClient, or reached through the fragment's JsInterfaceBridge.
 * Each test reads the outcome where the handler leaves it: the last script the WebView evaluated,
 * the next started intent, the activity's result and finishing state, toasts and dialogs, window
 * settings, or a RecordingCallback. newWebScreen rebuilds the screen and repoints webClient and
 * webView at it, so handlers built after that call answer into the new page. The test that needs
 * the network publishes a local server's URL under ApiUrls.SERVER_PROPERTY and clears it in
 * finally.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.client.mobile.classgroup.ClassGroupTaskActivity;
import app.client.mobile.common.subscription.SubscriptionChecker;
import app.core.mobile.download.RkChapterDao;
import app.core.mobile.jsbridge.ClientCallback;
import app.core.mobile.topic.widget.SpinnerDialog;
import app.core.net.remote.device.DeviceUuidHelper;
import app.jsbridge.JsProtocolInfo;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * Handlers of the protocols A to F, driven as the bridge drives them: made with the web screen's
 * activity and web client, handed the page's JSON; what they open, answer or close is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersAFTest {
    private WebAppViewerActivity activity;
    private WebClient webClient;
    private WebView webView;

    @Before
    public void openWebScreen() {
        activity = newWebScreen(new Intent());
        AccountManager.getInstance().openLoginUrl(null);
    }

    /**
     * Replaces the shared webClient and webView with the new screen's, so pageGot and any handler
     * built afterwards follow the last screen built; the caller's intent gets the inline page
     * params added.
     */
    private WebAppViewerActivity newWebScreen(Intent intent) {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity screen = Robolectric.buildActivity(WebAppViewerActivity.class,
                intent.putExtra("webViewerParams", params)).setup().get();
        webClient = screen.fragment.getWebClient();
        webView = screen.findViewById(R.id.webView);
        return screen;
    }

    /**
     * Gives the handler the fragment and the fragment's root view; returns the same client so
     * building and attaching fit in one expression.
     */
    private <T extends BaseJsClient> T attach(T client) {
        client.setFragment(activity.fragment);
        client.setRootView(activity.fragment.getRootView());
        return client;
    }

    private String pageGot() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPageNotificationReachesAppConfigThroughTheBridge() {
        // The descriptor maps CLIENT_APP_CONFIG to AppConfigExecutor and is added to the notify
        // manager's protocols, so the bridge can find a handler for that name.
        JsProtocolInfo.ProtocolDescriptor descriptor = new JsProtocolInfo.ProtocolDescriptor();
        descriptor.setProtocolNames(Collections.singletonList("CLIENT_APP_CONFIG"));
        descriptor.setExecutorClass(AppConfigExecutor.class);
        activity.fragment.jsNotifyManager.protocols.add(descriptor);

        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_APP_CONFIG", "{}");
        // The notification is handled only once the main looper runs, so the looper is idled
        // before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_APP_CONFIG', {\"platform\":\"android\","
                + "\"packageName\":\"" + activity.getPackageName() + "\""));
    }

    @Test
    public void closingHandlersHandTheirResultToTheOpener() {
        // abandonFlag 1 finishes the screen with RESULT_OK.
        new AbandonFlagHandler(activity, webClient).handle("{\"abandonFlag\":1}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Each case finishes its screen, so a fresh one is built before the next handler.
        activity = newWebScreen(new Intent());
        new ChapterTransformExecutor(activity, webClient).handle("{\"chapterId\":4}");
        assertEquals("{\"chapterId\":4}", shadowOf(activity).getResultIntent().getStringExtra("data"));
        assertTrue(activity.isFinishing());

        activity = newWebScreen(new Intent());
        ContactPickClient pick = new ContactPickClient(activity, webClient);
        // type 2 leaves the screen open; type 1 returns the person in a Bundle under data and
        // finishes the screen.
        pick.handle("{\"type\":2,\"data\":{\"name\":\"Li Lei\"}}");
        assertFalse(activity.isFinishing());
        pick.handle("{\"type\":1,\"data\":{\"name\":\"Li Lei\",\"puid\":\"8\"}}");
        Bundle bundle = shadowOf(activity).getResultIntent().getBundleExtra("data");
        // The Bundle's class loader is set so that the ContactPersonInfo parcelable can be read
        // back.
        bundle.setClassLoader(ContactPersonInfo.class.getClassLoader());
        assertEquals("8", ((ContactPersonInfo) bundle.getParcelable("personal")).getPuid());
        assertTrue(activity.isFinishing());

        // The screen is built with isNewWebPage true; BackHomeHandler then returns
        // CLIENT_BACK_HOME under protocalName and finishes.
        activity = newWebScreen(new Intent().putExtra("isNewWebPage", true));
        BackHomeHandler backHome = new BackHomeHandler(activity, webClient);
        backHome.handle("{}");
        assertEquals("CLIENT_BACK_HOME", shadowOf(activity).getResultIntent().getStringExtra("protocalName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensOpenWithWhatThePageSent() {
        new ClassGroupTaskExecutor(activity, webClient).handle("{\"key\":\"c1\",\"needLoad\":1}");
        Intent intent = started();
        assertEquals(ClassGroupTaskActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("key"));
        assertEquals(1, intent.getIntExtra("needLoad", 0));

        // An empty string is accepted; the screen opens with the mode extra set to 30721.
        new CreateCourseClient(activity, webClient).handle("");
        intent = started();
        assertEquals(CreateCourseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(30721, intent.getIntExtra("mode", 0));

        // ExitAllHandler goes back to MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP set in the
        // intent's flags.
        new ExitAllHandler(activity, webClient).handle("");
        intent = started();
        assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void addMemberOpensOnlyForACourseAndRefreshesThePageAfter() {
        AddMemberExecutor client = attach(new AddMemberExecutor(activity, webClient));
        // Neither showType 0, nor showType 1 without a courseId, opens any screen.
        client.handle("{\"showType\":0,\"data\":{\"courseId\":\"9\"}}");
        client.handle("{\"showType\":1,\"data\":{\"classId\":\"3\"}}");
        assertNull(started());

        // needVerification true shows up as chooseGroup true in the args.
        client.handle("{\"showType\":1,\"data\":{\"courseId\":\"9\",\"needVerification\":true}}");
        Intent intent = started();
        assertEquals(AddStudentActivity.class.getName(), intent.getComponent().getClassName());
        Bundle args = intent.getBundleExtra("args");
        assertEquals("9", args.getString("courseId"));
        assertTrue(args.getBoolean("chooseGroup"));

        // An OK result for this request code refreshes the page, even with null data.
        client.onActivityResult(AddMemberExecutor.ADD_MEMBER_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals("jsBridge.trigger('CLIENT_REFRESH_EVENT')", pageGot());
    }

    @Test
    public void aMemberAddedFromThePageRefreshesIt() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // Two endpoints are set up: the unit's people, which fill the add list, and the add
            // call, whose query is checked.
            server.put("mobilelearn.example/gas/clazzperson/add", "{\"result\":1}");
            server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":[{\"uid\":\"u-41\",\"name\":\"Zhou Min\"}]},"
                    + "\"pagesOffset\":{\"lastValue\":0,\"lastPage\":1}}");
            activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_ADD_MEMBER",
                    "{\"showType\":1,\"data\":{\"classId\":\"3\",\"courseId\":\"9\",\"memberType\":1}}");
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = started();
            AddStudentActivity add = Robolectric.buildActivity(AddStudentActivity.class, opened).setup().get();
            // Waits up to 100 rounds of 50 ms for the person list to load and get its adapter.
            for (int i = 0; i < 100 && add.listView.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < add.listView.getCount(); i++) {
                // Checks only the row whose item equals Zhou Min and unchecks every other row.
                add.listView.setItemChecked(i, "Zhou Min".equals(add.listView.getItemAtPosition(i)));
            }
            add.addButton.performClick();
            for (int i = 0; i < 100 && !add.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // The chosen user's uid u-41 joins courseId 9, classId 3 and memberType 1 from the
            // page's JSON in one query.
            assertEquals("courseid=9&clazzid=3&uids=u-41&membertype=1", server.request("mobilelearn.example/gas/clazzperson/add").query);
            // The add screen's result code is delivered to the web screen as if that activity had
            // returned; the page then refreshes.
            shadowOf(activity).receiveResult(opened, shadowOf(add).getResultCode(), null);
            assertEquals("jsBridge.trigger('CLIENT_REFRESH_EVENT')", pageGot());
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void chosenImageReachesThePage() {
        ChooseImageExecutor client = attach(new ChooseImageExecutor(activity, webClient));
        client.handle("{}");
        Intent intent = started();
        assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
        assertEquals("image/*", intent.getType());

        // handleActivityResult returns true for its own request code and sends the chosen URI to
        // the page as text.
        assertTrue(client.handleActivityResult(ChooseImageExecutor.REQUEST_CHOOSE_IMAGE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("img:1"))));
        assertEquals("jsBridge.trigger('CLIENT_CHOOSE_IMAGE', {\"uri\":\"img:1\"})", pageGot());
    }

    @Test
    public void thePageHearsBack() {
        new DeviceIdHandler(activity, webClient).handle("{}");
        assertEquals("jsBridge.trigger('CLIENT_DEVICE_ID', {\"uuid\":\"" + DeviceUuidHelper.getInstance().getUuid() + "\"})",
                pageGot());

        // The answer's message puts +86 in front of the phone number.
        new ChangeCodeExecutor(activity, webClient).handle("{\"phone\":\"13800000000\"}");
        assertEquals("jsBridge.trigger('CLIENT_CHANGE_CODE', {\"message\":\"Code sent to +86 13800000000\"})", pageGot());

        new ClineWidthLakalaBandExecutor(activity, webClient).handle("{\"amount\":5}");
        assertEquals("jsBridge.trigger('CLINE_WIDH_LAKALA_BAND', {\"status\":0})", pageGot());
        // Payment stays off: the page asking whether it can pay gets no answer.
        new CanPayClient(activity, webClient).handle("");
        // AudioStateHandler sends nothing either, which is shown by the last script below being
        // unchanged.
        new AudioStateHandler(activity, webClient).handle("{}");
        assertEquals("jsBridge.trigger('CLINE_WIDH_LAKALA_BAND', {\"status\":0})", pageGot());
    }

    @Test
    public void appSubscriptionStatusAnswersByIdOrByAddress() {
        ContentValues values = new ContentValues();
        // A subscription row for app notes under the current account's uid and fid.
        values.put("account_id", "unit-1");
        values.put("app_id", "notes");
        values.put("uid", AccountManager.getInstance().getAccount().getUid());
        values.put("fid", AccountManager.getInstance().getAccount().getFid());
        SubscriptionChecker.SubscriptionDb.getInstance(activity).getWritableDatabase()
                .insert(SubscriptionChecker.TABLE, null, values);
        AppSubscriptionStatusExecutor client = new AppSubscriptionStatusExecutor(activity, webClient);

        // appid matches the stored app_id and gets status 1; appurl with the same text gets status
        // 0; after the call with only name, the last script is still the appurl answer.
        client.handle("{\"appid\":\"notes\"}");
        assertEquals("jsBridge.trigger('CLIENT_APP_SUBSCRIPTION_STATUS', {\"appid\":\"notes\",\"status\":1})", pageGot());
        client.handle("{\"appurl\":\"notes\"}");
        assertEquals("jsBridge.trigger('CLIENT_APP_SUBSCRIPTION_STATUS', {\"appurl\":\"notes\",\"status\":0})", pageGot());
        client.handle("{\"name\":\"notes\"}");
        assertEquals("jsBridge.trigger('CLIENT_APP_SUBSCRIPTION_STATUS', {\"appurl\":\"notes\",\"status\":0})", pageGot());
    }

    @Test
    public void downloadedClassicalChaptersOfTheUserReachTheHost() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Columns are id, puid, course_id and download_status. Only ids 1 and 2 match this user,
        // course 3 and status 2, so the first answer is [1,2]: row 3 has status 1, row 4 is course
        // 5, and row 5 belongs to another puid.
        Object[][] rows = {{1, puid, 3, 2}, {2, puid, 3, 2}, {3, puid, 3, 1}, {4, puid, 5, 2}, {5, "other", 3, 2}};
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("id", (Integer) row[0]);
            values.put("puid", (String) row[1]);
            values.put("course_id", (Integer) row[2]);
            values.put("download_status", (Integer) row[3]);
            RkChapterDao.getInstance(activity).getWritableDatabase().insert(RkChapterDao.TABLE, null, values);
        }
        final List<String> results = new ArrayList<>();
        ClassicalCourseDownloadBridge client = new ClassicalCourseDownloadBridge(activity, webClient);
        client.setCallback(new RecordingCallback(results));

        client.handle("{\"courseId\":3}");
        // A course with no rows is answered with an empty array.
        client.handle("{\"courseId\":8}");

        assertEquals("CLIENT_CLASSICAL_COURSE_DOWNLOADED {\"chapterId\":[1,2]}", results.get(0));
        assertEquals("CLIENT_CLASSICAL_COURSE_DOWNLOADED {\"chapterId\":[]}", results.get(1));
    }

    @Test
    public void topMenuShowsTheChosenEntryInTheTitleAndAnswersItsOption() {
        // Each child's option is a JSON string nested inside the JSON; activeMenu All puts All in
        // the toolbar title.
        activity.fragment.new JsInterfaceBridge().postNotification("CLIENT_CUSTOM_TOPBTN", "{\"children\":["
                + "{\"menu\":\"All\",\"option\":\"{\\\"id\\\":1}\"},{\"menu\":\"Mine\",\"option\":\"{\\\"id\\\":2}\"}],"
                + "\"activeIndex\":0,\"activeMenu\":\"All\"}");
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ((WebToolbar) activity.findViewById(R.id.title)).getTitleView();
        assertEquals("All", title.getText().toString());

        title.performClick();
        SpinnerDialog dialog = (SpinnerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Picking row 1 closes the dialog, puts Mine in the title and sends that child's option to
        // the page as JSON.
        dialog.listView.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("Mine", title.getText().toString());
        assertEquals("jsBridge.trigger('CLIENT_CUSTOM_TOPBTN', {\"id\":2})", pageGot());
    }

    @Test
    public void messagesShowAndGo() {
        new DisplayMessageClient(activity, webClient).handle("{\"message\":\"Saved\",\"gravity\":1}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // CourseStopProjectorExecutor shows a fixed toast here.
        new CourseStopProjectorExecutor(activity, webClient).handle("{}");
        assertEquals("亲，请先投屏之后再点击关闭投屏按钮，谢谢！！", ShadowToast.getTextOfLatestToast());

        AlertDialogBuilder message = new AlertDialogBuilder(activity).setMessage("Wait");
        message.show();
        // DismissMessageExecutor dismisses whatever dialog the fragment holds in messageDialog.
        activity.fragment.messageDialog = message;
        attach(new DismissMessageExecutor(activity, webClient)).handle("");
        assertFalse(message.isShowing());
    }

    @Test
    public void theScreenFollowsThePage() {
        new AndroidInputModeExecutor(activity, webClient).handle("{\"mode\":\"adjustPan\"}");
        // The mask keeps only the adjust bits, because softInputMode also holds state bits.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

        new ChangeStatusBarColorExecutor(activity, webClient).handle("{\"color\":\"#336699\"}");
        assertEquals(Color.parseColor("#336699"), activity.getWindow().getStatusBarColor());

        // orientation 4 ends up as SCREEN_ORIENTATION_LANDSCAPE.
        attach(new ForceOrientationExecutor(activity, webClient)).handle("{\"orientation\":4}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        attach(new FullScreenExecutor(activity, webClient)).handle("{\"fullScreen\":0}");
        assertEquals(0, activity.fragment.fullScreenMode);

        // level 3 finishes this screen.
        new ExitLevelExecutor(activity, webClient).handle("{\"level\":3}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOpenersPageHearsWhatThePagePicked() {
        // The first screen's WebView is kept before newWebScreen replaces webView.
        WebView openerPage = webView;
        WebAppViewerActivity picker = newWebScreen(new Intent());

        // CLIENT_WEB_EXTRAINFO posted by the second screen reaches the first screen's page.
        picker.fragment.new JsInterfaceBridge().postNotification("CLIENT_WEB_EXTRAINFO", "{\"clazzId\":3}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_WEB_EXTRAINFO', {\"clazzId\":3})", shadowOf(openerPage).getLastEvaluatedJavascript());

        // CLIENT_ATTACHMENT_SELECTED ends the picker with RESULT_OK and its one attachment under
        // attachmentList.
        picker.fragment.new JsInterfaceBridge().postNotification("CLIENT_ATTACHMENT_SELECTED", "{\"message\":[{\"attachmentType\":25}]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getParcelableArrayListExtra("attachmentList").size());
        assertTrue(picker.isFinishing());
    }

    /** Writes down what a handler reports to its host. */
    private static class RecordingCallback implements ClientCallback {
        private final List<String> events;

        RecordingCallback(List<String> events) {
            this.events = events;
        }

        @Override
        public void onResult(String clientName, String data) {
            // Each result is stored as the client name, a space and the data; this is the form the
            // download test compares against.
            events.add(clientName + " " + data);
        }

        @Override
        public void onMenuEvent(String menu) {
            events.add("menu " + menu);
        }

        @Override
        public void notifyState(int state) {
            events.add("state " + state);
        }

        /**
         * Always reports an active screen, so the handler's answers are never held back on that
         * account.
         */
        @Override
        public boolean isScreenActive() {
            return true;
        }
    }
}
