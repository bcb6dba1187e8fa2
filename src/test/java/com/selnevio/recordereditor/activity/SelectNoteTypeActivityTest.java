/*
 * Follows a plain note from the note list's New note through the note type screen into
 * NewNoteActivity and back. The writer's result is handed to the note type screen, which must
 * finish with RESULT_OK and the saved note's id. The note is then looked up through
 * AudioUploadTask to confirm its title and content.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.selnevio.recordereditor.entity.NoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AudioUploadTask;

/**
 * The note type screen, reached from the note list's "New note", opens a plain note with its title shown; the saved
 * note comes back through it to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectNoteTypeActivityTest {

    @Test
    public void plainNoteIsWrittenAndHandedBack() {
        // The list is built without an intent; only its New note button is used.
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        list.findViewById(R.id.note_new_btn).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        SelectNoteTypeActivity select = Robolectric.buildActivity(SelectNoteTypeActivity.class, opened).setup().get();

        select.findViewById(R.id.add_note_btn).performClick();
        Intent newNote = shadowOf(select).getNextStartedActivity();
        // The plain-note path asks the writer to show a title field.
        assertTrue(newNote.getBooleanExtra("showTitle", false));
        NewNoteActivity writer = Robolectric.buildActivity(NewNoteActivity.class, newNote).setup().get();
        ((EditText) writer.findViewById(R.id.note_title_et)).setText("Lesson 3");
        ((EditText) writer.findViewById(R.id.note_content_et)).setText("Fractions");
        writer.findViewById(R.id.note_save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());

        // The writer's result is delivered by hand, since started activities do not run on their
        // own.
        shadowOf(select).receiveResult(newNote, Activity.RESULT_OK, shadowOf(writer).getResultIntent());
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        NoteInfo query = new NoteInfo();
        query.setNoteId(shadowOf(select).getResultIntent().getStringExtra("noteId"));
        // Reading the note back by the returned id confirms it was stored, not only handed back in
        // the intent.
        NoteInfo saved = new AudioUploadTask(select).findNote(query);
        assertEquals("Lesson 3", saved.getTitle());
        assertEquals("Fractions", saved.getContent());
    }
}
