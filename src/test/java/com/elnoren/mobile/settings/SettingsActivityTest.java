/*
 * Opens SettingsActivity with a logged-in account against a StandInServer that accepts
 * push/addClient and push/cancelClient, then flips the push switch. Opening the screen is expected
 * to register the device. The click must store false under accept_push_msg and then cancel the
 * registration on the server. waitForRequest bridges the gap to the HTTP calls, which finish off
 * the main thread.
 */
package com.elnoren.mobile.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Switch;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.SettingsItemView;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import app.push.PrefsStore;
import server.StandInServer;

/**
 * Opening the settings with push on registers the device with the server; the switch turns push
 * off, which is kept and removes the device from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // Logging out undoes the toLogin call in the test, so the next test does not start logged
        // in.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void pushSwitchTurnsPushOff() throws Exception {
        server.put("apps.campus-app.example/push/addClient", "{\"result\":1}");
        server.put("apps.campus-app.example/push/cancelClient", "{\"result\":1}");
        AccountManager.getInstance().toLogin();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(waitForRequest("push/addClient"));

        // The switch is taken as the fourth child of the SettingsItemView, so this lookup breaks
        // if that view's child order changes.
        SettingsItemView push = activity.findViewById(R.id.sivOpenPush);
        ((Switch) push.getChildAt(3)).performClick();

        // The stored preference is checked right after the click, before waiting for the cancel
        // request.
        assertFalse(PrefsStore.getBoolean2(activity, "accept_push_msg"));
        assertTrue(waitForRequest("push/cancelClient"));
    }

    /**
     * Polls up to 100 times, draining the main looper before each scan of the recorded requests
     * and sleeping 50 ms after it. It returns true as soon as any path ends with the suffix; after
     * about 5 s it returns false, which the caller's assertTrue then reports.
     */
    private boolean waitForRequest(String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StandInServer.Recorded request : server.requests()) {
                if (request.path.endsWith(path)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
