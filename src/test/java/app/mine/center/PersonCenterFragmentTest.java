/*
 * Robolectric tests open the mine tab of MainTabActivity against a local HTTP server and check the
 * name, flowers and points it shows, the screens the settings hub opens, and the avatar request.
 * Before each test a fresh server starts and its address is published through the
 * ApiUrls.SERVER_PROPERTY system property. After each test the account is logged out, the property
 * is cleared and the server stops, so no login or canned answer carries into the next test. Work
 * done off the main thread is awaited by polling: sleep 50 ms, idle the main looper, then check
 * the view again.
 */
package app.mine.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.settings.AboutSuperlibActivity;
import com.elnoren.mobile.settings.IntroducedFunctionActivity;
import com.elnoren.mobile.settings.InviteFriend2AppActivity;
import com.elnoren.mobile.settings.LearningPortfolio;
import com.elnoren.mobile.settings.SettingsActivity;
import com.elnoren.mobile.settings.ShowAppQRCodeActivity;
import com.elnoren.mobile.settings.SuggestionActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The me tab of the start screen shows who is signed in, their flowers from the server, and opens
 * its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {

    /**
     * The server for the current test; put registers a canned JSON answer under a host and path,
     * and the requests it received can be read back.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so url() is known only after start; the
        // property is set at once so the app code built later reads this address.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // Logging out here keeps a toLogin made in one test from turning the guest checks of a
        // later test into signed-in ones.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void meTabShowsTheSignedInUserAndOpensSettings() throws Exception {
        // The flower answer must be registered before the tab opens, because the tab is built and
        // shown inside openMeTab.
        server.put("learn.example/flower/users", "{\"result\":1,\"data\":[{\"puid\":\"10001\",\"count\":{\"total\":5}}]}");
        AccountManager.getInstance().toLogin();
        MainTabActivity activity = openMeTab();

        assertEquals("Test User", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        TextView flowers = activity.findViewById(R.id.statisView);
        // Waits up to 100 rounds of 50 ms (five seconds) for statisView to become visible, idling
        // the main looper each round so posted UI updates run; with total 5 in the answer the text
        // reads "5 flowers".
        for (int i = 0; i < 100 && flowers.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5 flowers", flowers.getText().toString());

        activity.findViewById(R.id.setting).performClick();
        // The click only records the intent, and nothing is launched, so only its target class is
        // compared.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void meTabShowsTheUsersPointsFromTheServer() throws Exception {
        server.put("learn.example/integral/total", "{\"result\":1,\"data\":{\"totalPoints\":120}}");
        AccountManager.getInstance().toLogin();
        MainTabActivity activity = openMeTab();
        // The points are checked after a home-then-mine round trip, so the mine tab has been shown
        // twice before the wait starts.
        activity.findViewById(R.id.tab_home).performClick();
        activity.findViewById(R.id.tab_mine).performClick();

        TextView score = activity.findViewById(R.id.tvScore);
        for (int i = 0; i < 100 && score.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, score.getVisibility());
        // The expected text is the mine_score string with the number appended directly, for
        // example that prefix followed by 120.
        assertEquals(activity.getString(R.string.mine_score) + 120, score.getText().toString());
    }

    @Test
    public void settingsHubOpensItsScreensWithTheInviteCode() throws Exception {
        server.put("learn.example/profile/me", "{\"result\":1,\"data\":{\"puid\":\"10001\",\"name\":\"Test User\",\"inviteCode\":\"AB123\"}}");
        AccountManager.getInstance().toLogin();
        MainTabActivity main = openMeTab();
        // A fixed 40 rounds of 50 ms (two seconds) with no early exit give the profile request
        // time to finish before the hub opens, since the invite code comes from that answer.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.setting).performClick();
        // Each screen is built from the intent that the previous screen recorded, so any extras it
        // passed reach the new activity as they would in the app.
        AppSettingActivity hub = Robolectric.buildActivity(AppSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        hub.findViewById(R.id.tvInviteFriend).performClick();
        InviteFriend2AppActivity invite = Robolectric.buildActivity(InviteFriend2AppActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // The code AB123 from the profile answer is expected on the invite screen as "AB#123".
        assertEquals("AB#123", invite.inviteCodeView.getText().toString());

        hub.findViewById(R.id.tvSuggestion).performClick();
        SuggestionActivity feedback = Robolectric.buildActivity(SuggestionActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        List<String> opened = new ArrayList<>();
        // Reading the next started intent right after each click pairs every row id with the class
        // it opens, in the order of the array.
        for (int id : new int[]{R.id.tvAppQRCode, R.id.tvIntroducedFunction, R.id.tvLearningPortfolio, R.id.tvSetting}) {
            hub.findViewById(id).performClick();
            opened.add(shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Arrays.asList(ShowAppQRCodeActivity.class.getName(), IntroducedFunctionActivity.class.getName(),
                LearningPortfolio.class.getName(), SettingsActivity.class.getName()), opened);
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AccountManager.getInstance().toLogin();
        MainTabActivity main = openMeTab();
        main.findViewById(R.id.setting).performClick();
        AppSettingActivity hub = Robolectric.buildActivity(AppSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.tvSetting).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.sivAbout).performClick();
        AboutSuperlibActivity about = Robolectric.buildActivity(AboutSuperlibActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // The first child of the content frame is the about layout; its first two children are
        // expected to be the title and the name with the version.
        ViewGroup shown = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("About", ((TextView) shown.getChildAt(0)).getText().toString());
        assertEquals("Elnoren 1.0", ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void purseAndCreateSubjectRowsStayHidden() {
        // No login is made here, so both rows are checked as a guest sees them.
        MainTabActivity activity = openMeTab();

        assertEquals(View.GONE, activity.findViewById(R.id.myPurse).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.createSubject).getVisibility());
    }

    @Test
    public void meTabSaysNotLoggedInForAGuest() {
        MainTabActivity activity = openMeTab();

        assertEquals("Not logged in", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void anAvatarOffThePhotoHostIsAskedForWithItsSizeAsAQuery() throws Exception {
        AccountManager.getInstance().toLogin();
        MainTabActivity activity = openMeTab();
        // The mine tab's fragment is found under the tag String.valueOf(R.id.tab_mine), the id of
        // its tab button.
        PersonCenterFragment fragment = (PersonCenterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.tab_mine));

        // The avatar host is put as the first path segment after the server's address; the server
        // reports that segment as request.host, which the loop below matches.
        fragment.loadAvatar(server.url() + "/avatar.example/face.png");
        String asked = null;
        for (int i = 0; i < 100 && asked == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Every recorded request is scanned each round, and a later match overwrites an
            // earlier one.
            for (StandInServer.Recorded request : server.requests()) {
                if (request.host.equals("avatar.example")) {
                    asked = request.path + "?" + request.query;
                }
            }
        }

        // The fragment is expected to ask for the picture with w=256 and h=256 added as the query.
        assertEquals("face.png?w=256&h=256", asked);
    }

    /**
     * setup runs create, start, resume and visible; after the tab click a single idle lets the
     * fragment transaction and anything posted to the main thread run before views are read. The
     * account state is whatever the test set before the call.
     */
    private static MainTabActivity openMeTab() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
