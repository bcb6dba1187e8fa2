/*
 * Opens TopicBodyActivity with topic id 42 and uuid u42 in its "args" bundle, against a
 * StandInServer that answers topic/body and topic/replies. The test polls until the replies list
 * exists and has an adapter. It then checks the title and text from the body response and the
 * first reply row.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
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
 * The topic screen loads the topic's body and its replies from the server and shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicBodyActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTheTopicAndItsReplies() throws Exception {
        server.put("learn.example/topic/body", "{\"result\":1,\"data\":{\"id\":42,\"uuid\":\"u42\","
                + "\"title\":\"Chess night\",\"text_content\":\"Friday at seven\"}}");
        server.put("learn.example/topic/replies", "{\"result\":1,\"data\":[{\"creater_name\":\"Ann\",\"content\":\"I'll come\"}]}");
        Bundle args = new Bundle();
        args.putLong("topicId", 42);
        args.putString("uuid", "u42");
        TopicBodyActivity activity = Robolectric.buildActivity(TopicBodyActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        ListView replies = null;
        // The list is looked up again on each round because it may not exist until the body has
        // loaded; the loop allows up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && (replies == null || replies.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            replies = activity.findViewById(R.id.lv_topic_replies);
        }

        assertEquals("Chess night", ((TextView) activity.findViewById(R.id.tv_topic_title)).getText().toString());
        // text_content from the body response feeds tv_topic_content, and title feeds
        // tv_topic_title.
        assertEquals("Friday at seven", ((TextView) activity.findViewById(R.id.tv_topic_content)).getText().toString());
        assertEquals("Ann: I'll come", replies.getAdapter().getItem(0));
    }
}
