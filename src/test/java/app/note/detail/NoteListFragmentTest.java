/*
 * Checks the My notes screen reached from MainTabActivity. Its list shows the notebooks from the
 * server followed by the notes saved in the local database, and tapping a row opens the right
 * screen. Setup points ApiUrls at the StandInServer and logs in. Teardown also logs out before
 * clearing the property and stopping the server. Notes are written for the logged-in account's uid
 * through NoteDbHelper before any screen is built, and the list is then polled until all five rows
 * appear.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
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
import server.StandInServer;

/**
 * Me, My notes: the user's notebooks from the server and their three saved notes; a note opens in the note
 * screen, a notebook in the list of its notes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void myNotesListsTheNotebooksAndNotesAndOpensThem() throws Exception {
        server.put("note.example/notebook/list", "{\"result\":1,\"data\":{\"list\":[{\"cid\":\"b-1\",\"name\":\"Biology\"},"
                + "{\"cid\":\"b-2\",\"name\":\"History\"}]}}");
        // The three notes belong to the two server notebooks, two to b-1 and one to b-2; in the
        // list the notebook rows come before the notes.
        save("n-1", "Cells", "b-1");
        save("n-2", "Genes", "b-1");
        save("n-3", "Rome", "b-2");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The note entry starts a FragmentContainerActivity holding NoteListFragment, and its
        // intent is replayed to build that screen.
        main.findViewById(R.id.note).performClick();
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = ((NoteListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).listView;
        // Five rows are expected, two notebooks and three notes, so the loop waits until the count
        // reaches 5 or about two seconds pass.
        for (int i = 0; i < 100 && list.getCount() < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // rows joins each item's string form with spaces, so this pins both the row order and how
        // each item prints.
        assertEquals("Biology History Cells Genes Rome", rows(list));

        // Position 3 is Genes, because rows 0 and 1 are the notebooks and row 2 is Cells; the note
        // opens with its id and its notebook's cid and name as extras.
        list.performItemClick(null, 3, 3);
        Intent note = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("n-2", note.getStringExtra("noteId"));
        assertEquals("b-1", note.getStringExtra("notebookCid"));
        assertEquals("Biology", note.getStringExtra("notebookName"));

        // Position 1 is History, which opens another list screen holding only its note, Rome.
        list.performItemClick(null, 1, 1);
        FragmentContainerActivity history = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Rome", rows(((NoteListFragment) history.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).listView));
    }

    private static void save(String cid, String title, String notebookCid) {
        Note note = new Note();
        note.setCid(cid);
        note.setTitle(title);
        note.setNotebookCid(notebookCid);
        // Each note takes the uid of the account logged in by setup, so save may only be called
        // after login.
        note.setUserId(AccountManager.getInstance().getAccount().getUid());
        NoteDbHelper.getInstance(RuntimeEnvironment.getApplication()).saveNote(note);
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Nothing goes before the first item and one space before each later one, so items a,
            // b and c give "a b c".
            rows.append(i == 0 ? "" : " ").append(list.getItemAtPosition(i));
        }
        return rows.toString();
    }
}
