/*
 * Shows the received text in an editable field that fills the screen; edits stay on this screen,
 * because nothing here reads the field back.
 */
package com.elnoren.mobile.recognition;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Shows the text recognised in a photo (the extra "receive_content"), ready to copy or change.
 */
public class RecognitionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText content = new EditText(this);
        content.setText(getIntent().getStringExtra("receive_content"));
        setContentView(content);
    }
}
