package com.selnevio.recordereditor.activity;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.note.Note;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.note.db.NoteDbHelper;

/**
 * The titles of the notes of a user (the extras "userId" and "userName") kept on this device.
 */
public class NoteListActivity extends ListActivity {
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
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
