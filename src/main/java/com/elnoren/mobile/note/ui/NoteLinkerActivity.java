/*
 * Builds an input field and an OK button in code. OK returns the typed address and closes the
 * page; leaving with back returns nothing, so the caller sees RESULT_CANCELED.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.ui.base.BaseActivity;

/**
 * Takes a web address to attach as a link; the address comes back as "linker_url" and "title".
 */
public class NoteLinkerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText urlEdit = new EditText(this);
        urlEdit.setHint("http://");
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored after trimming and the page stays open; for example "   "
                // does nothing.
                String url = urlEdit.getText().toString().trim();
                if (url.isEmpty()) {
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("linker_url", url).putExtra("title", url));
                finish();
            }
        });
        layout.addView(urlEdit);
        layout.addView(done);
        setContentView(layout);
    }
}
