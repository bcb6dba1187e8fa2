/*
 * Launches RkLivePlayActivity the way a course screen would, through
 * LivePlayerLauncher.launchLive. It then checks the two WebViews, the shared player in
 * LiveSessionManager, the heartbeat request and the microphone button. The StandInServer answers
 * the live platform's status and watching calls, and the test drains the main looper between steps
 * because those calls complete off it. The order matters: the status reply must be registered
 * before the activity starts, and the 30 s clock advance only makes sense once playback has begun.
 */
package com.elnoren.mobile.rklive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.common.json.JsonParser;
import app.core.mobile.live.LivePlayerLauncher;
import app.net.ApiUrls;
import base.study.module.player.LiveSessionManager;
import server.StandInServer;

/**
 * A classical course's live class opens on the live class screen: the document and chat pages
 * load, the stream plays once the live platform says the live is on, the 30 s heartbeat reaches
 * the platform, and the room the chat page names is joined for the call.
 */
@RunWith(RobolectricTestRunner.class)
public class RkLivePlayActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // An account is logged in before any screen opens; the heartbeat is later expected to
        // carry puid=10001.
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theLiveClassPlaysReportsAndJoinsTheCall() throws Exception {
        // A livestatus of "1" is the reply under which the stream is expected to start playing.
        server.put("live.platform.example/live/status", "{\"livestatus\":\"1\"}");
        server.put("live.platform.example/live/watching", "{\"result\":1}");
        // A bare Activity serves as the caller. launchLive only starts an intent, which is taken
        // back from the caller's shadow and used to build the live screen.
        Activity course = Robolectric.buildActivity(Activity.class).setup().get();
        LivePlayerLauncher.launchLive(course, JsonParser.getInstance().fromJson("{\"playType\":0}", RkParams.class),
                JsonParser.getInstance().fromJson("{\"title\":\"Optics\",\"streamName\":\"s1\",\"vdoid\":\"v1\","
                        + "\"pullUrl\":\"rtmp://pull.example/live/s1\",\"viewerUrl\":\"https://room.example/chat?room=9\"}",
                        Rk46LiveParams.class));
        Intent intent = shadowOf(course).getNextStartedActivity();
        ActivityController<RkLivePlayActivity> controller = Robolectric.buildActivity(RkLivePlayActivity.class, intent).setup();
        RkLivePlayActivity live = controller.get();

        // The document page URL is built from the viewerUrl's host rather than its path, while the
        // chat page keeps the full viewerUrl with an info parameter appended.
        assertEquals("https://room.example/js/share.html", shadowOf(live.docWebView).getLastLoadedUrl());
        assertTrue(shadowOf(live.chatWebView).getLastLoadedUrl().startsWith("https://room.example/chat?room=9&info="));
        // Playback only starts after the status reply arrives, so this loop polls the shared
        // player for up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && !LiveSessionManager.getInstance().getPlayer().isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("rtmp://pull.example/live/s1", LiveSessionManager.getInstance().getPlayer().getDataSource());
        assertTrue(LiveSessionManager.getInstance().getPlayer().isPlaying());

        // idleFor advances Robolectric's clock by 30 s, which fires the heartbeat timer. The
        // request itself still goes out on another thread, hence the polling below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StandInServer.Recorded heartbeat = null;
        // The path is compared with equals rather than endsWith here, so it must be exactly
        // live/watching.
        for (int i = 0; i < 100 && heartbeat == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (StandInServer.Recorded request : server.requests()) {
                if (request.path.equals("live/watching")) {
                    heartbeat = request;
                }
            }
        }
        // The query is passed as the failure message, so a mismatch shows what was actually sent.
        assertTrue(heartbeat.query, heartbeat.query.contains("streamName=s1") && heartbeat.query.contains("puid=10001"));

        // Calls the JavaScript bridge directly, as the chat page would, naming the room. After the
        // looper runs, the microphone button must be visible with a zeroed timer.
        live.jsBridge.chatRoomInfo("{\"roomid\":\"m1\",\"uid\":\"u1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, live.microphoneButton.getVisibility());
        assertEquals("00:00", live.microphoneButton.getText().toString());
        // Runs the remaining lifecycle steps so the activity's pause, stop and destroy code
        // executes before the test ends.
        controller.pause().stop().destroy();
    }
}
