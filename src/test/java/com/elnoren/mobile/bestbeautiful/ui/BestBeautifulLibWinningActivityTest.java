/*
 * Checks that the contest award screen fills its content from the server's reply. A StandInServer
 * is started before each case, and its url() is put in the ApiUrls.SERVER_PROPERTY system
 * property. The test registers a body for the rewards path, opens the activity, then drives the
 * main looper until the award layout shows.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The contest's award screen shows the awards that the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BestBeautifulLibWinningActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so a later test never picks up the
        // address of a server that is gone.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTheAwardsTheServerSends() throws Exception {
        server.put("search.example/posters/rewards", "{\"result\":1,\"content\":\"<b>First prize</b>: East Library\"}");

        BestBeautifulLibWinningActivity activity = Robolectric.setupActivity(BestBeautifulLibWinningActivity.class);
        // Polls at most 100 times at 50 ms, about 5 s in all, idling the main looper each round so
        // posted work runs. If the layout never shows, the assertions below report it.
        for (int i = 0; i < 100 && activity.winInfoLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, activity.winInfoLayout.getVisibility());
        // The reply's content carries bold tags, but the expected text has none, so the screen
        // must render the markup rather than show it raw.
        assertEquals("First prize: East Library", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pbWait).getVisibility());
        assertTrue(server.request("search.example/posters/rewards") != null);
    }
}
