/*
 * Checks that the autosave for a new note reads the title and body back from the editor page and
 * stores them through NoteDao under the note's cid. The test opens CreateNoteActivity with an
 * empty intent, starts the save with performAction(2), answers the page's two questions and polls
 * the database until the draft appears.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.CreateNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.note.db.NoteDao;
import editor.EditorEvent;
import editor.webbridge.BaseFragment;

/**
 * Writing a new note: the autosave reads the title and text back from the editor page and keeps
 * them as a draft on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorFragmentTest {

    @Test
    public void theAutosaveKeepsWhatTheEditorHoldsAsADraft() throws Exception {
        CreateNoteActivity activity = Robolectric.buildActivity(CreateNoteActivity.class, new Intent()).setup().get();
        NoteEditorFragment fragment = (NoteEditorFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        BaseFragment editor = fragment.editorFragment;
        // Idling first lets the editor finish what it posted during creation before an action
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        // The two answers after performAction(2) are given as title, then body, which is what the
        // draft is checked for below.
        editor.performAction(2);
        answer(editor, "Week 3");
        answer(editor, "<p>Photosynthesis needs light.</p>");

        Context context = RuntimeEnvironment.getApplication();
        Note draft = null;
        // Polls up to 100 rounds, each sleeping 20 ms and moving the looper on by 50 ms, until
        // getNote returns a draft for the fragment's cid.
        for (int i = 0; i < 100 && draft == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draft = NoteDao.getInstance(context).getNote(fragment.note.getCid());
        }
        assertEquals("Week 3", draft.getTitle());
        assertEquals("<p>Photosynthesis needs light.</p>", draft.getEditorData().getContent());
    }

    /** Hands the value back to the editor's latest question, as the editor page does. */
    private static void answer(BaseFragment editor, String value) {
        // Only the newest pending callback gets the value, so answers must follow the order of the
        // questions; an empty list makes the index -1 and the lookup fails.
        EditorEvent event = editor.editorBridge.pendingCallbacks.get(editor.editorBridge.pendingCallbacks.size() - 1);
        editor.editorBridge.new JsInterface().onResult(event.getId(), value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
