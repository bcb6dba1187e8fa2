/*
 * Reads the notebook's notes from the local database once in onCreate, shows their titles in a
 * plain list, and opens a tapped note through NoteListFragment.openNote. The list is not refreshed
 * while the page stays open.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.note.Note;

import java.util.ArrayList;
import java.util.List;

import app.core.ui.base.BaseActivity;
import app.note.db.NoteDbHelper;
import app.note.detail.NoteListFragment;

/**
 * The notes of another user's shared notebook: the "noteBookCid" extra names the notebook and
 * "noteBookName" is the title. It lists the notes of that notebook saved on this device, as the note list
 * does; a tap opens the note.
 */
public class ShareNoteListActivity extends BaseActivity {
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String name = getIntent().getStringExtra("noteBookName");
        setTitle(name);
        final List<Note> notes = NoteDbHelper.getInstance(this).getNotes(null, getIntent().getStringExtra("noteBookCid"));
        // titles is filled in the same order as notes, so one list position indexes both; changing
        // one without the other breaks the tap mapping.
        List<String> titles = new ArrayList<>();
        for (Note note : notes) {
            titles.add(note.getTitle());
        }
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The notebook name from the intent goes along with the opened note.
        listView.setOnItemClickListener((parent, view, position, id) -> NoteListFragment.openNote(this, notes.get(position), name));
        setContentView(listView);
    }
}
