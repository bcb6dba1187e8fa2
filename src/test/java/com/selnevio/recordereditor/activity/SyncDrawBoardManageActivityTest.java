package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The whiteboard's menu opens its synced class; a class created there gives its helper pass to the
 * teacher's panel, which publishes a question with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDrawBoardManageActivityTest {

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
    public void classCreatedInTheManagerReachesTheTeacherPanel() throws Exception {
        server.put("mobilelearn.example/sync/create", "{\"data\":{\"synccode\":\"ABC_123\"}}");
        server.put("mobilelearn.example/sync/publishQuestion", "{\"statu\":true,\"data\":\"Q1\"}");
        SyncDrawBoardActivity board = Robolectric.buildActivity(SyncDrawBoardActivity.class).setup().get();
        SyncDrawBoardActivity.getSyncMenu(board).show(board.findViewById(R.id.top_menu_to_sync));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_manage).performClick();
        Intent opened = shadowOf(board).getNextStartedActivity();
        SyncDrawBoardManageActivity manager = Robolectric.buildActivity(SyncDrawBoardManageActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        manager.findViewById(R.id.create_sync_class).performClick();
        TextView code = manager.findViewById(R.id.sync_code_tv);
        for (int i = 0; i < 100 && code.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ABC", code.getText().toString());

        manager.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        manager.findViewById(R.id.publish_question).performClick();
        TextView question = manager.findViewById(R.id.question_code_tv);
        for (int i = 0; i < 100 && question.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Q1", question.getText().toString());
        boolean published = false;
        for (StandInServer.Recorded request : server.requests()) {
            published |= request.path.endsWith("sync/publishQuestion") && request.query.startsWith("helpPass=123&");
        }
        assertTrue(published);
        for (Fragment page : manager.getSupportFragmentManager().getFragments()) {
            page.setUserVisibleHint(false);
        }
    }
}
