/*
 * Calls chat and group-task bridge handlers directly with page-style JSON, against a web screen
 * built by Robolectric, and checks the intents they start and the JavaScript they send back to the
 * WebView. The @Before method builds a fresh screen for every test and calls openLoginUrl(null) on
 * the process-wide AccountManager, whose account uid the assertions read later. The group-joining
 * tests point ApiUrls at a local server through a system property and register replies by path
 * before calling a handler. They then poll the main looper until the asynchronous reply arrives,
 * and in finally they always clear the property and stop the server.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * Handlers that open the chat and group-task screens, driven as the bridge drives them; a group joined by
 * its code lists its owner and the user, and one the IM server doesn't hold is not joined.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersChatScreensTest {
    private WebAppViewerActivity activity;
    private WebClient webClient;
    private WebView webView;

    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        // The params go under the "webViewerParams" extra. Handlers that open pages use the same
        // key, so this screen starts from inline HTML rather than a URL.
        params.html = "<html><body>page</body></html>";
        // setup() takes the activity through create, start and resume, so its fragment and views
        // exist before the next lines read them.
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        webClient = activity.fragment.getWebClient();
        webView = activity.findViewById(R.id.webView);
        AccountManager.getInstance().openLoginUrl(null);
    }

    /**
     * Pops the next intent the web screen started. Each call consumes one, so successive calls see
     * successive screens, and the call returns null once none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void chatsAndGroupTasksOpenWithWhatThePageNamed() {
        // Handlers are called straight through handle, bypassing the registry; personId u5 comes
        // out as the imUsername extra of the chat intent.
        new OpenChatClient(activity, webClient).handle("{\"personId\":\"u5\"}");
        Intent intent = started();
        assertEquals("com.elnoren.mobile.chat.ui.ChattingActivity", intent.getComponent().getClassName());
        assertEquals("u5", intent.getStringExtra("imUsername"));

        // loadTimestamp 5 is read back as the long firstMsgTime, and the 0 default means a missing
        // extra fails the check instead of matching.
        new OpenCourseChatClient(activity, webClient).handle(
                "{\"courseChatInfo\":{\"chatid\":\"c1\"},\"loadTimestamp\":5}");
        intent = started();
        assertEquals("com.elnoren.mobile.chat.ui.CourseChatActivity", intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("imGroupName"));
        assertEquals(5L, intent.getLongExtra("firstMsgTime", 0));

        OpenGroupTaskExecutor groupTask = new OpenGroupTaskExecutor(activity, webClient);
        // The fragment is set before handle, and even an empty JSON object is enough to open the
        // group-task screen.
        groupTask.setFragment(activity.fragment);
        groupTask.handle("{}");
        assertEquals("com.elnoren.mobile.course.grouptask.GroupTaskActivity", started().getComponent().getClassName());
    }

    @Test
    public void joiningAGroupWithoutItsIdAnswersNo() {
        // With no groupId the handler replies at once with result 0, so no looper idling is needed
        // before reading the evaluated script.
        new AddPersonToGroupHandler(activity, webClient).handle("{}");
        assertEquals("jsBridge.trigger('CLIENT_IM_ADD_PERSON_TO_GROUP', {\"result\":0})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aGroupIsJoinedByItsCodeBeforeItsChatOpens() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        // The property is set before the handler runs, so its request reaches this server; finally
        // clears it so later tests don't use a stopped address.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("learn.example/group/joinByCode", "{\"result\":1}");
            // The IM server lists the group once the app's server has let the user in.
            EMClient.getInstance().groupManager().createGroup(new EMGroup("g8", "Reading club", "{}", "u-8"));
            // The group owned by u-8 is created and the signed-in user joins it, so the IM client
            // holds g8 when the handler checks for it.
            EMClient.getInstance().groupManager().joinGroup("g8");
            new AddToGroupExecutor(activity, webClient).handle("{\"groupId\":\"g8\"}");
            // The join finishes off the main thread. Up to 100 rounds of 20 ms, about two seconds,
            // each idle the main looper so posted callbacks run until a script reaches the
            // WebView.
            for (int i = 0; i < 100 && shadowOf(webView).getLastEvaluatedJavascript() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("jsBridge.trigger('CLIENT_ADDTO_GROUP', {\"result\":1})",
                    shadowOf(webView).getLastEvaluatedJavascript());
            // The groupId goes to joinByCode as a query parameter, code=g8.
            assertTrue(server.request("learn.example/group/joinByCode").query.contains("code=g8"));
            // The chat intent is read from the application's shadow, not the activity's.
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("com.elnoren.mobile.chat.ui.ChattingActivity", intent.getComponent().getClassName());
            assertEquals("g8", intent.getStringExtra("imGroupName"));

            // Its settings list its owner and the user who joined.
            ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // btnRight on the chat screen starts the group settings screen, whose intent is taken
            // from the chat's shadow on the next line.
            chat.findViewById(R.id.btnRight).performClick();
            ConversationGroupDetailActivity settings = Robolectric.buildActivity(ConversationGroupDetailActivity.class,
                    shadowOf(chat).getNextStartedActivity()).setup().get();
            // Members load asynchronously, so the loop waits until the adapter holds two rows or
            // about two seconds pass.
            for (int i = 0; i < 100 && settings.memberAdapter.getCount() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Row 0 is the owner u-8 given to createGroup, and row 1 is the signed-in user who
            // joined.
            assertEquals("u-8", settings.memberAdapter.getItem(0).getUid());
            assertEquals(AccountManager.getInstance().getAccount().getUid(), settings.memberAdapter.getItem(1).getUid());
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aGroupThatTheImServerDoesNotHoldIsNotJoinedByItsCode() throws Exception {
        // No group is created in the IM client here, so g-gone is unknown to it even though
        // joinByCode still answers result 1.
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("learn.example/group/joinByCode", "{\"result\":1}");
            new AddToGroupExecutor(activity, webClient).handle("{\"groupId\":\"g-gone\"}");
            for (int i = 0; i < 100 && shadowOf(webView).getLastEvaluatedJavascript() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The failure reply carries result 0 and an errorMsg, and no chat screen is started.
            assertEquals("jsBridge.trigger('CLIENT_ADDTO_GROUP', {\"result\":0,\"errorMsg\":\"操作失败\"})",
                    shadowOf(webView).getLastEvaluatedJavascript());
            assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void groupChatsAndClassGroupsOpenFromThePage() {
        new OpenChatRoomExecutor(activity, webClient).handle("{\"groupId\":\"g9\"}");
        assertEquals("g9", started().getStringExtra("imGroupName"));

        // clazzId k1 arrives as the lowercase clazzid extra of the create-group intent.
        new CreateGroupExecutor(activity, webClient).handle("{\"courseId\":\"c1\",\"clazzId\":\"k1\",\"clazzName\":\"Class 1\"}");
        Intent intent = started();
        assertEquals("com.elnoren.mobile.course.grouptask.CreateGroupActivity", intent.getComponent().getClassName());
        assertEquals("k1", intent.getStringExtra("clazzid"));
    }
}
