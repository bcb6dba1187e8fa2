/*
 * Builds a plain note from the text fields when save is pressed, keeps it on this device through
 * AudioUploadTask, and returns its new id. The back button finishes without a result.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import app.data.AudioUploadTask;

/**
 * Writes a plain note: its text, and its title when "showTitle" is set. Saving keeps the note on
 * this device and hands its id back ("noteId").
 */
public class NewNoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note);
        final EditText titleEdit = (EditText) findViewById(R.id.note_title_et);
        final EditText contentEdit = (EditText) findViewById(R.id.note_content_et);
        // The title field is read on save even when hidden, so a note without showTitle gets
        // whatever that field holds.
        if (getIntent().getBooleanExtra("showTitle", false)) {
            titleEdit.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.top_menu_back).setOnClickListener(v -> finish());
        findViewById(R.id.note_save_btn).setOnClickListener(v -> {
            NoteInfo note = new NoteInfo();
            // A random UUID with its dashes removed, so the id is "voice_" plus 32 hex digits.
            note.setNoteId("voice_" + UUID.randomUUID().toString().replaceAll("-", ""));
            note.setNoteType("1");
            note.setTitle(titleEdit.getText().toString());
            note.setContent(contentEdit.getText().toString());
            // The abstract is the full content, uncut.
            note.setAbstractText(contentEdit.getText().toString());
            note.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            note.setStatu(1);
            // Saved before the result is set, so a list that reloads on RESULT_OK already finds
            // the note.
            new AudioUploadTask(this).saveNote(note);
            setResult(RESULT_OK, new Intent().putExtra("noteId", note.getNoteId()));
            finish();
        });
    }
}
