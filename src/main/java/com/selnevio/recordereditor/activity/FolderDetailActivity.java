/*
 * Shows the file name of the VoiceNoteItem passed as "item", both as the screen's only text and as
 * its title; the extra must be present.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

/**
 * Shows the folder item of a note handed over as "item".
 */
public class FolderDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceNoteItem item = (VoiceNoteItem) getIntent().getSerializableExtra("item");
        TextView nameText = new TextView(this);
        nameText.setText(item.getFileName());
        setContentView(nameText);
        setTitle(item.getFileName());
    }
}
