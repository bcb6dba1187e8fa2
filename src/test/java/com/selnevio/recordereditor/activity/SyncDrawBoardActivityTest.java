package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.data.AudioUploadTask;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The synced whiteboard chosen on the note type screen counts down, records with its clock
 * running, and is saved as a whiteboard note from its exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDrawBoardActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no real services; registering the binder of a created RecorderService
        // makes any bindService for that component connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
                Robolectric.buildService(RecorderService.class).create().get().onBind(null));
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
        // isRecording is static and would otherwise carry the recording state of this test into
        // the next one.
        RecorderService.isRecording = false;
    }

    @Test
    public void whiteboardRecordsAndIsSaved() {
        SelectNoteTypeActivity select = Robolectric.buildActivity(SelectNoteTypeActivity.class).setup().get();
        select.findViewById(R.id.sync_note_btn).performClick();
        // The click only queues the intent; building the board from that same intent gives it
        // whatever extras the note type screen put in.
        Intent opened = shadowOf(select).getNextStartedActivity();
        SyncDrawBoardActivity board = Robolectric.buildActivity(SyncDrawBoardActivity.class, opened).setup().get();

        // Four seconds of looper time run out the countdown, so its overlay is hidden and the sync
        // button has become clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, board.findViewById(R.id.rl_count_timer).getVisibility());
        assertTrue(board.findViewById(R.id.top_menu_to_sync).isClickable());
        // Two more seconds of recording advance the clock display to "00:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", ((TextView) board.findViewById(R.id.time_tv)).getText().toString());

        board.findViewById(R.id.top_menu_back).performClick();
        SyncDrawBoardActivity.getExitDialog(board).findViewById(R.id.ll_small_save).performClick();

        assertTrue(board.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        // The note is looked up through the same upload task store the save went to, and its type
        // must read "7".
        NoteInfo saved = new AudioUploadTask(board).findNote(board.noteData.getNoteInfo());
        assertEquals("7", saved.getNoteType());
    }
}
