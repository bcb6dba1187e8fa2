package com.elnoren.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the reader SDK's screen (its pdz/pdg, PDF and EPUB reader can't be had): it shows
 * the bytes of the book file in the intent's data as text, a PDF as garbage, under the book's
 * "title" (else the file's name).
 */
public class ReaderEx4Phone extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        if (getIntent().getData() != null) {
            File file = new File(getIntent().getData().getPath());
            setTitle(TextUtils.isEmpty(getIntent().getStringExtra("title")) ? file.getName() : getIntent().getStringExtra("title"));
            try {
                text.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                text.setText(file.getName());
            }
        }
    }
}
