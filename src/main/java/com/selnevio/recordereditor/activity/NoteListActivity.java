package com.selnevio.recordereditor.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.note.Note;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.note.db.NoteDbHelper;

/**
 * The titles of the notes of a user (the extras "userId" and "userName") kept on this device; opened
 * for a result, a tap picks the note and hands its JSON back as "data".
 */
public class NoteListActivity extends ListActivity {
    private final List<String> notes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("userName"));
        String userId = getIntent().getStringExtra("userId");
        List<String> titles = new ArrayList<>();
        Gson gson = new Gson();
        try (Cursor cursor = NoteDbHelper.getInstance(this).getReadableDatabase()
                .query("note", new String[]{"json"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Note note = gson.fromJson(cursor.getString(0), Note.class);
                if (userId != null && userId.equals(note.getUserId())) {
                    titles.add(note.getTitle());
                    notes.add(cursor.getString(0));
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", notes.get(position)));
            finish();
        }
    }
}
