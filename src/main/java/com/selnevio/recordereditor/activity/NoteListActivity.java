/*
 * Lists, in one adapter, the titles of the user's notes from the "note" table, followed by the
 * local voice notes. The user's notes are those whose stored JSON names the "userId" extra, and
 * the voice notes are those whose content holds a "recordFileUrl" key. A header button opens note
 * type selection, and a voice note opens in the player. Any RESULT_OK answer reloads both parts,
 * and when the list was opened for a result, a tap on a user note returns its raw JSON.
 */
package com.selnevio.recordereditor.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.note.Note;
import com.google.gson.Gson;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.util.ArrayList;
import java.util.List;

import app.data.AudioUploadTask;
import app.note.db.NoteDbHelper;
import app.route.RoutePaths;

/**
 * The titles of the notes of a user (the extras "userId" and "userName") kept on this device, then
 * the voice notes recorded here. "New note" opens the note type screen; a voice note opens in its
 * player. What either hands back (a new, changed or deleted note) reloads the list. Opened for a
 * result, a tap on a note of the user picks it and hands its JSON back as "data".
 */
public class NoteListActivity extends ListActivity {
    public static final int REQUEST_NEW_NOTE = 1;
    public static final int REQUEST_PLAY = 2;

    /** The voice notes, listed after the notes of the user. */
    public List<NoteInfo> voiceNotes = new ArrayList<>();
    /**
     * The number of user-note rows, used to tell those rows apart from voice-note rows on a tap.
     */
    public int noteCount;
    /**
     * The raw JSON of each listed user note, in row order, so a tap can return it unparsed.
     */
    private final List<String> notes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("userName"));
        Button newNote = new Button(this);
        newNote.setId(R.id.note_new_btn);
        newNote.setText(R.string.voice_note_new);
        newNote.setOnClickListener(v ->
                ARouter.getInstance().build(RoutePaths.SELECT_NOTE_TYPE_ACTIVITY).navigation(this, REQUEST_NEW_NOTE));
        getListView().addHeaderView(newNote);
        loadNotes();
    }

    private void loadNotes() {
        String userId = getIntent().getStringExtra("userId");
        List<String> titles = new ArrayList<>();
        notes.clear();
        Gson gson = new Gson();
        try (Cursor cursor = NoteDbHelper.getInstance(this).getReadableDatabase()
                .query("note", new String[]{"json"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Note note = gson.fromJson(cursor.getString(0), Note.class);
                // A missing "userId" extra lists no user notes, since the check needs a non-null
                // id.
                if (userId != null && userId.equals(note.getUserId())) {
                    titles.add(note.getTitle());
                    notes.add(cursor.getString(0));
                }
            }
        }
        noteCount = titles.size();
        voiceNotes.clear();
        for (NoteInfo note : new AudioUploadTask(this).getNotes()) {
            // The quoted key matches the content that RecorderEditorActivity saves for a
            // recording.
            if (note.getContent() != null && note.getContent().contains("\"recordFileUrl\"")) {
                voiceNotes.add(note);
                titles.add(note.getTitle());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // With one header and three user notes, tapping position 2 gives -2, which is user note 1,
        // and position 5 gives 1, which is voice note 1. The header's position 0 gives -4, which
        // matches neither branch.
        int index = position - list.getHeaderViewsCount() - noteCount;
        // A user note is only picked when a caller waits for the result; otherwise the tap does
        // nothing.
        if (index < 0 && index + noteCount >= 0 && getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", notes.get(index + noteCount)));
            finish();
        } else if (index >= 0) {
            NoteInfo note = voiceNotes.get(index);
            ARouter.getInstance().build(RoutePaths.PLAYER_ACTIVITY).withString("noteId", note.getNoteId())
                    .withString("title", note.getTitle()).withBoolean("local", true).navigation(this, REQUEST_PLAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the list as it is.
        if (resultCode == RESULT_OK) {
            loadNotes();
        }
    }
}
