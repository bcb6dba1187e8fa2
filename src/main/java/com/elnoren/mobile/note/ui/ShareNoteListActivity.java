package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.core.ui.base.BaseActivity;

/**
 * The notes of another user's shared notebook: the "noteBookCid" extra names the notebook and
 * "noteBookName" is the title.
 */
public class ShareNoteListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("noteBookName"));
    }
}
