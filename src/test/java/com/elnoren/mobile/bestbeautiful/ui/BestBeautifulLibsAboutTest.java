/*
 * Checks that the contest description screen shows the dates and reward from the server's reply.
 * Each case gets its own StandInServer, whose url() is set in ApiUrls.SERVER_PROPERTY. The test
 * then waits for the screen's wait view to go away before reading the text fields.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The contest's description screen shows the dates and rules that the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BestBeautifulLibsAboutTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // Teardown runs in the reverse of setup: the property goes first, then the server.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTheContestTheServerDescribes() throws Exception {
        server.put("search.example/posters/describe", "{\"result\":1,\"data\":{\"des\":\"One photo each\","
                + "\"reward\":\"A book token\",\"startTime\":\"2026-03-01\",\"endTime\":\"2026-04-30\",\"image\":\"\"}}");

        BestBeautifulLibsAbout activity = Robolectric.setupActivity(BestBeautifulLibsAbout.class);
        // The wait view going GONE marks the end of loading. It is polled up to 100 × 50 ms = 5 s,
        // with the main looper idled between sleeps.
        for (int i = 0; i < 100 && activity.waitView.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Only the dates and the reward are checked. The des text in the reply is not asserted.
        assertEquals(View.VISIBLE, activity.aboutContent.getVisibility());
        assertEquals("2026-03-01", activity.startDateText.getText().toString());
        assertEquals("2026-04-30", activity.endDateText.getText().toString());
        assertEquals("A book token", activity.rewardText.getText().toString());
    }
}
