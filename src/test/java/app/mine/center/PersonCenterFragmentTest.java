package app.mine.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.settings.SettingsActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The me tab of the start screen shows who is signed in, their flowers from the server, and opens
 * its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void meTabShowsTheSignedInUserAndOpensSettings() throws Exception {
        server.put("learn.example/flower/users", "{\"result\":1,\"data\":[{\"puid\":\"10001\",\"count\":{\"total\":5}}]}");
        AccountManager.getInstance().toLogin();
        MainTabActivity activity = openMeTab();

        assertEquals("Test User", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        TextView flowers = activity.findViewById(R.id.statisView);
        for (int i = 0; i < 100 && flowers.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5 flowers", flowers.getText().toString());

        activity.findViewById(R.id.setting).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void meTabSaysNotLoggedInForAGuest() {
        MainTabActivity activity = openMeTab();

        assertEquals("Not logged in", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
    }

    private static MainTabActivity openMeTab() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
