/*
 * Checks that ViewReward requests the reward list of a post from a StandInServer and writes the
 * rewarders' names and total count into tv_content. Before each test the server is started and its
 * URL is set as ApiUrls.SERVER_PROPERTY. The After method clears that property before stopping the
 * server, so later tests are not pointed at a dead server.
 */
package com.elnoren.mobile.redpaper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The reward strip loads who rewarded a post from the server and names them with the count.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRewardTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsWhoRewarded() throws Exception {
        // The canned answer gives allCount 2 and two names. The expected strip joins the names
        // with a comma and then appends the count.
        server.put("note.example/reward/list", "{\"result\":1,\"data\":{\"allCount\":2,\"list\":[{\"name\":\"Ann\"},{\"name\":\"Bob\"}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewReward view = new ViewReward(activity);
        RedPaperParam param = new RedPaperParam();
        param.setSid("s9");
        // initReward sets the type, ids and param before refresh sends the request that carries
        // the sid.
        view.initReward(ViewReward.TYPE_DEFAULT, "u2", "20002", 1, param);
        view.refresh();
        TextView content = view.findViewById(R.id.tv_content);
        for (int i = 0; i < 100 && content.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("Ann, Bob 2 rewarded", content.getText().toString());
        // The regex reduces the recorded query to its sid parameter, so the other parameters and
        // their order do not affect the check.
        assertEquals("sid=s9", server.request("note.example/reward/list").query.replaceAll(".*(sid=[^&]*).*", "$1"));
    }
}
