/*
 * Drives the P-to-Z protocol handlers the way the web bridge does: each is built with the test
 * screen's activity and web client, then given the page's JSON through handle. Results are read
 * from three places. The first is the last script the WebView evaluated, which is the
 * jsBridge.trigger reply. The second is the activity's started intents, and the third is shared
 * singletons such as WebViewerUtil, ClassCastScreenManager and AccountManager. Those singletons
 * outlive each test, so tests reset or unregister them. Handlers that work in the background are
 * awaited by polling, never assumed done on return.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.player.web.WebVideoPlayerExtendActivity;
import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import app.note.detail.UserTopicsFragment;
import e.g.t.r1.y0.ResourceFragment;
import server.StandInServer;

/**
 * Handlers of the protocols P to Z, driven as the bridge drives them: made with the web screen's
 * activity and web client, handed the page's JSON; what they open, answer or send is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersPZTest {
    /**
     * A fresh screen is built before every test, so handlers never share an activity or web
     * client.
     */
    private WebAppViewerActivity activity;
    private WebClient webClient;
    private WebView webView;

    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // The web client comes from the screen's fragment, so handler replies land in the same
        // WebView that pageGot reads.
        webClient = activity.fragment.getWebClient();
        webView = activity.findViewById(R.id.webView);
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void dropListeners() {
        // AccountManager is reached through getInstance and outlives the test, so the activity is
        // unregistered here to stop it getting account events from later tests.
        AccountManager.getInstance().removeAccountListener(activity);
    }

    /**
     * Returns only the most recent script, so each check must run before the next handler sends
     * anything; it is null until the page has been sent something.
     */
    private String pageGot() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Runs the main thread's queue until the page got the client's event, for work done in the background. */
    private String awaitPage(String client) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds; on timeout it returns whatever came last,
        // so a late reply fails as a text mismatch rather than hanging.
        for (int i = 0; i < 100 && (pageGot() == null || !pageGot().contains(client)); i++) {
            Thread.sleep(50);
            // Background results are posted to the main looper, and Robolectric runs them only
            // when the queue is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pageGot();
    }

    @Test
    public void thirdLoginReportsToThePageOrGoesHomeByRetainStatus() throws Exception {
        // With retainStatus 1 the handler is expected to report status 1 to the page and start no
        // activity.
        new ThirdLoginHandler(activity, webClient).handle("{\"loginUrl\":\"https://login.example/\",\"retainStatus\":1}");
        assertEquals("jsBridge.trigger('CLIENT_THIRD_LOGIN', {\"status\":1})", awaitPage("CLIENT_THIRD_LOGIN"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Unregistering between the two logins keeps the first handler's listener from also
        // reacting to the second.
        AccountManager.getInstance().removeAccountListener(activity);

        new ThirdLoginHandler(activity, webClient).handle("{\"loginUrl\":\"https://login.example/\",\"retainStatus\":0}");
        Intent intent = null;
        // This loop sleeps without idling the looper, because the home screen is started off the
        // main queue for retainStatus 0.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
        // The whole flag word is compared, so any extra flag on the home intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }

    @Test
    public void refreshStatusPassesOnOnlyStatusOne() {
        // refreshStatus lives on a singleton, so it is zeroed to make the status-2 check
        // independent of earlier tests.
        WebViewerUtil.getInstance().refreshStatus = 0;
        // The snapshot lets the status-2 case prove that nothing new reached the page.
        String before = pageGot();
        new RefreshStatusExecutor(activity, webClient).handle("{\"status\":2}");
        assertEquals(0, WebViewerUtil.getInstance().refreshStatus);
        assertEquals(before, pageGot());

        // Only status 1 both stores the value and sends CLIENT_REFRESH_EVENT with type 1.
        new RefreshStatusExecutor(activity, webClient).handle("{\"status\":1}");
        assertEquals(1, WebViewerUtil.getInstance().refreshStatus);
        assertEquals("jsBridge.trigger('CLIENT_REFRESH_EVENT', {\"type\":1})", pageGot());
    }

    @Test
    public void screenCastFollowsThePageUnlessTheScreenForbidsIt() {
        ScreenCastEventClient cast = new ScreenCastEventClient(activity, webClient);
        cast.setViewerParams(new WebViewerParams());
        cast.handle("{\"opt\":1,\"resType\":2,\"url\":\"https://cast.example/p1\"}");
        // The status executor reads what the cast client just stored, so it must run after the
        // cast call.
        new ScreenCastStatusExecutor(activity, webClient).handle("{}");
        // The URL is echoed with its slashes escaped as \/ by the JSON writer, so the expected
        // text carries them.
        assertEquals("jsBridge.trigger('CLIENT_SCREEN_CAST_STATUS', {\"status\":1,\"url\":\"https:\\/\\/cast.example\\/p1\"})",
                pageGot());

        // The method name is spelled as the class declares it; ending the cast must clear the
        // shared casting flag.
        cast.destory();
        assertEquals(false, ClassCastScreenManager.getInstance().casting);
    }

    @Test
    public void removeResourceTellsThePageWhatTheServerAnswered() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        // ApiUrls reads the server address from this property, and the finally block clears it so
        // later tests get the default again.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The server answers by host and path, so this body is what the handler receives.
            server.put("home.campus-app.example/apis/subscribe/removeResource", "{\"status\":1}");
            new RemoveResourceClient(activity, webClient).handle("{\"key\":\"k1\",\"cataid\":\"100000001\"}");
            // The reply is compared character for character, including the space after each comma,
            // and it arrives from background work, so it is awaited.
            assertEquals("jsBridge.trigger('CLIENT_REMOVE_RES', {\"key\":\"k1\", \"cataid\":\"100000001\", \"status\":1})",
                    awaitPage("CLIENT_REMOVE_RES"));
            assertTrue(server.request("home.campus-app.example/apis/subscribe/removeResource") != null);
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aRecentResourceCanBePinned() {
        // Before the resource is recorded as recent, pinning it answers status 0.
        new TopRecentRecordExecutor(activity, webClient).handle("{\"cataid\":\"c9\",\"key\":\"k9\",\"top\":1}");
        assertEquals("jsBridge.trigger('CLIENT_TOP_RECENT_RECORD', {\"cataid\":\"c9\",\"key\":\"k9\",\"top\":1,\"status\":0})",
                pageGot());

        // Recording c9/k9 as recent makes the same pin request succeed afterwards.
        new ResRecentlyHandler(activity, webClient).handle("{\"cataid\":\"c9\",\"key\":\"k9\"}");
        assertEquals("jsBridge.trigger('CLIENT_RES_RECENTLY', {\"cataid\":\"c9\",\"key\":\"k9\",\"status\":1})", pageGot());
        new TopRecentRecordExecutor(activity, webClient).handle("{\"cataid\":\"c9\",\"key\":\"k9\",\"top\":1}");
        // The whole reply is the failure message, so a mismatch shows what the page actually got.
        assertTrue(pageGot(), pageGot().endsWith("\"status\":1})"));
        new ResSubscriptionStatusExecutor(activity, webClient).handle("{\"cataid\":\"c9\",\"key\":\"k9\"}");
        assertTrue(pageGot(), pageGot().endsWith("\"status\":1})"));
    }

    @Test
    public void redPacketsAnswerUnpaid() {
        // For this payload the reply is always unsent and unpaid: status 0, paid 0.
        new SendRedPacketExecutor(activity, webClient).handle("{\"amount\":5}");
        assertEquals("jsBridge.trigger('CLIENT_SEND_REDPACKET', {\"status\":0,\"paid\":0})", pageGot());
    }

    @Test
    public void userTopicsAreTitledByWhoseTheyAre() {
        // puid 10001 is treated as the viewer's own id, giving the first-person title.
        new UserTopicsHandler(activity, webClient).handle("{\"puid\":10001,\"realname\":\"Test User\",\"sex\":1}");
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserTopicsFragment.class.getName(), own.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertEquals("My topics", own.getStringExtra("title"));

        // Another puid with sex 1 gives the third-person title, and the numeric puid is passed on
        // as the string "7".
        new UserTopicsHandler(activity, webClient).handle("{\"puid\":7,\"realname\":\"Li Lei\",\"sex\":1}");
        Intent his = shadowOf(activity).getNextStartedActivity();
        assertEquals("His topics", his.getStringExtra("title"));
        assertEquals("Li Lei", his.getStringExtra("aboutUserName"));
        assertEquals("7", his.getStringExtra("puid"));
    }

    @Test
    public void phoneCodeAnswersTheChosenCountry() {
        PhoneCodeHandler phoneCode = new PhoneCodeHandler(activity, webClient);
        // Asking for a code starts the country picker for a result rather than answering at once.
        phoneCode.handle("{}");
        assertEquals(NationalCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The picker's result is fed back by hand with the handler's own request code, standing in
        // for the activity-result callback.
        phoneCode.handleActivityResult(PhoneCodeHandler.REQUEST_PHONE_CODE, Activity.RESULT_OK,
                new Intent().putExtra("nationalCode", new NationalCode("44", "英国", "United Kingdom", null)));
        // The country name comes back form-encoded, its space written as +, beside the chosen
        // code.
        assertEquals("jsBridge.trigger('CLIENT_INTERNATIONAL_PHONE', {\"countryName \":\"United+Kingdom\","
                + "\"phoneCode\":\"44\",\"countryPinyin\":\"\"})", pageGot());
    }

    @Test
    public void videoPlayerExtendPicksThePlayerByType() {
        String videos = "{\"type\":1,\"list\":[{\"url\":\"https://video.example/v1.mp4\"}]}";
        // Type 1 opens the extended player and passes the page's JSON unchanged as
        // videoListString.
        new VideoPlayerExtendHandler(activity, webClient).handle(videos);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebVideoPlayerExtendActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(videos, intent.getStringExtra("videoListString"));

        // With no type and an empty list, no player is started.
        new VideoPlayerExtendHandler(activity, webClient).handle("{\"list\":[]}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void segmentTabsShowInTheToolbarAndRunTheirOption() {
        SegmentControlHandler segments = new SegmentControlHandler(activity, webClient);
        // The root view must be set before handle, since the tabs are placed into the toolbar
        // found there.
        segments.setRootView(activity.fragment.getRootView());
        segments.handle("{\"defaultIndex\":0,\"segments\":[{\"title\":\"All\",\"option\":\"show('all')\"},"
                + "{\"title\":\"Mine\",\"option\":\"show('mine')\"}]}");
        assertEquals("All", segments.tabView.tab1.getText().toString());
        assertEquals("Mine", segments.tabView.tab2.getText().toString());

        // A tab click evaluates that segment's option text in the page exactly as sent.
        segments.tabView.tab2.performClick();
        assertEquals("show('mine')", pageGot());
    }

    @Test
    public void subscriptionMarketOpensAFolderOnlyWhenItHasItems() {
        // hasSubItem 0 means the folder has nothing to show, so nothing is opened.
        new SubscriptionMarketHandler(activity, webClient).handle("{\"hasSubItem\":0,\"folderId\":5}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With items, the folder opens as a ResourceFragment in the fragment container, titled by
        // folderName, with folderId in the URL query.
        new SubscriptionMarketHandler(activity, webClient).handle("{\"hasSubItem\":1,\"folderId\":5,\"folderName\":\"Maths\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResourceFragment.class.getName(), intent.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertEquals("Maths", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").contains("folderId=5"));
    }
}
