/*
 * Opens a note from another user that is saved in the local note store, and waits for its detail
 * to load from the server. It then taps the notebook name in the toolbar to open
 * ShareNoteListActivity. The list must show the notebook name with the creator's name and the two
 * notes of that notebook saved here. Tapping an entry must start ShowNoteActivity for that note in
 * the same notebook. Setup points the app at a fresh StandInServer through ApiUrls.SERVER_PROPERTY
 * and calls openLoginUrl with null before each test.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import app.note.db.NoteDbHelper;
import app.note.detail.NoteDetailFragment;
import server.StandInServer;

/**
 * The notebook name over another user's note opens that shared notebook: its two notes saved here are listed,
 * and a tap opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareNoteListActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aSharedNotebooksTwoNotesAreListedAndOpen() throws Exception {
        // Both notes are stored under notebook b-9 and user 2, matching the notebookCid extra and
        // the creator ids in the detail reply below.
        save("n-1", "Week 3");
        save("n-4", "Week 4");
        server.put("note.example/note/detail", "{\"result\":1,\"data\":{\"cid\":\"n-1\",\"title\":\"Week 3\","
                + "\"content\":\"Read chapter two\",\"createrName\":\"Ann\",\"createrId\":\"2\",\"createrPuid\":\"2\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", "n-1")
                .putExtra("notebookCid", "b-9").putExtra("notebookName", "Reading");
        ShowNoteActivity note = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        NoteDetailFragment fragment = (NoteDetailFragment) note.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The detail loads asynchronously. The loop polls every 20 ms, up to 100 times, until the
        // fragment holds its noteInfo, and only then is the title tapped.
        for (int i = 0; i < 100 && fragment.noteInfo == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        NoteDetailFragment.getToolbar(fragment).getTitleView().performClick();
        Intent opened = shadowOf(note).getNextStartedActivity();
        assertEquals(ShareNoteListActivity.class.getName(), opened.getComponent().getClassName());
        ShareNoteListActivity list = Robolectric.buildActivity(ShareNoteListActivity.class, opened).setup().get();
        // The title joins the notebookName extra with the creator name from the reply, giving
        // Reading(Ann).
        assertEquals("Reading(Ann)", list.getTitle().toString());
        assertEquals(2, list.listView.getCount());
        // The note page keeps its note up to date in the store, so the open note may come last.
        int week4 = "Week 4".equals(list.listView.getItemAtPosition(0)) ? 0 : 1;
        assertEquals("Week 3", list.listView.getItemAtPosition(1 - week4));

        // Clicks with a null view; both the position and the id are the Week 4 row.
        list.listView.performItemClick(null, week4, week4);
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("n-4", shown.getStringExtra("noteId"));
        // The opened note keeps the notebook cid of the list it came from.
        assertEquals("b-9", shown.getStringExtra("notebookCid"));
    }

    private static void save(String cid, String title) {
        Note note = new Note();
        note.setCid(cid);
        note.setTitle(title);
        note.setNotebookCid("b-9");
        note.setUserId("2");
        NoteDbHelper.getInstance(RuntimeEnvironment.getApplication()).saveNote(note);
    }
}
