/*
 * Opens class management from the whiteboard's sync popup menu and exercises both roles against
 * canned server replies. The first test creates a class as teacher, switches the pager to the
 * teacher's panel and publishes a question, then checks that the recorded query carried the helper
 * pass. The second joins with a code, hands the manager's result back to the board and reopens the
 * manager to find the student panel. Network replies arrive off the main thread, so each wait
 * polls: it sleeps 50 ms and idles the main looper until a view or result changes, giving up after
 * 100 rounds (about 5 s).
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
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
import app.sync.ui.StudentInteractFragment;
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
        // The created code "ABC_123" is split at the underscore: "ABC" is shown as the class code
        // and "123" travels as helpPass when the question is published.
        server.put("mobilelearn.example/sync/create", "{\"data\":{\"synccode\":\"ABC_123\"}}");
        server.put("mobilelearn.example/sync/publishQuestion", "{\"statu\":true,\"data\":\"Q1\"}");
        SyncDrawBoardActivity board = Robolectric.buildActivity(SyncDrawBoardActivity.class).setup().get();
        // getSyncMenu is the board's static accessor; showing it anchored to the sync button lets
        // Robolectric report it as the latest popup window, whose manage entry is then clicked.
        SyncDrawBoardActivity.getSyncMenu(board).show(board.findViewById(R.id.top_menu_to_sync));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_manage).performClick();
        Intent opened = shadowOf(board).getNextStartedActivity();
        SyncDrawBoardManageActivity manager = Robolectric.buildActivity(SyncDrawBoardManageActivity.class, opened).setup().get();
        // Idling lets the manager's pager attach its pages before their buttons are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        manager.findViewById(R.id.create_sync_class).performClick();
        TextView code = manager.findViewById(R.id.sync_code_tv);
        // The code view stays empty until the create reply has been posted back to the main
        // thread.
        for (int i = 0; i < 100 && code.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ABC", code.getText().toString());

        // The publish button is looked up only after switching to page 1, where the teacher's
        // panel holds it.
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
            // The OR collects over every recorded request, so their order does not matter; the
            // query must begin with helpPass=123, the part after the underscore of the created
            // code.
            published |= request.path.endsWith("sync/publishQuestion") && request.query.startsWith("helpPass=123&");
        }
        assertTrue(published);
        for (Fragment page : manager.getSupportFragmentManager().getFragments()) {
            page.setUserVisibleHint(false);
        }
    }

    @Test
    public void aStudentWhoJoinsByCodeGetsTheStudentsPanel() throws Exception {
        // The join reply reports role 1, which is what later makes the reopened manager show the
        // student panel.
        server.put("mobilelearn.example/sync/join", "{\"statu\":true,\"data\":{\"role\":1}}");
        SyncDrawBoardActivity board = Robolectric.buildActivity(SyncDrawBoardActivity.class).setup().get();
        Intent opened = openManager(board);
        SyncDrawBoardManageActivity manager = Robolectric.buildActivity(SyncDrawBoardManageActivity.class, opened).setup().get();
        ((EditText) manager.findViewById(R.id.code_et)).setText("S42");
        manager.findViewById(R.id.add_to_class).performClick();
        // The manager sets its result intent once the join reply has been handled, so the wait
        // watches for that rather than a view.
        for (int i = 0; i < 100 && shadowOf(manager).getResultIntent() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.finish();
        // Robolectric passes no results between activities by itself; receiveResult delivers the
        // manager's code and intent to the board as the answer to the intent it started.
        shadowOf(board).receiveResult(opened, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());

        // Reopening through the board's menu lets the board's state after the join decide which
        // panel the new manager shows.
        SyncDrawBoardManageActivity again = Robolectric.buildActivity(SyncDrawBoardManageActivity.class, openManager(board)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof StudentInteractFragment));
        // With the student panel in place the teacher's publish button is absent, and the joined
        // code "S42" is shown as the client code.
        assertNull(again.findViewById(R.id.publish_question));
        assertEquals("S42", ((TextView) again.findViewById(R.id.sync_client_code_tv)).getText().toString());
        for (Fragment page : again.getSupportFragmentManager().getFragments()) {
            page.setUserVisibleHint(false);
        }
    }

    /** Opens the board's class management from its sync menu; the intent it starts. */
    private static Intent openManager(SyncDrawBoardActivity board) {
        SyncDrawBoardActivity.getSyncMenu(board).show(board.findViewById(R.id.top_menu_to_sync));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_manage).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields the one this
        // click started.
        return shadowOf(board).getNextStartedActivity();
    }
}
