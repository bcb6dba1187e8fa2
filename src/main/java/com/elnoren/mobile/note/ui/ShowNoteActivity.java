/*
 * Hosts the detail fragment, built by class name from the intent extras, and lets it handle back
 * before the activity does.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.base.BaseFragment2;

/**
 * Shows a note: hosts the note detail fragment (app.note.detail.NoteDetailFragment), which takes
 * the intent's extras (noteId, notebookCid, notebookName, createrId ...) as its arguments and is
 * asked first on back.
 */
public class ShowNoteActivity extends FragmentActivity {

    private static final String DETAIL_FRAGMENT = "app.note.detail.NoteDetailFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding only when savedInstanceState is null keeps one detail fragment after a rotation
        // instead of two.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, DETAIL_FRAGMENT, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A true from the fragment's onBackPressed consumes back and keeps the page open.
        if (!(fragment instanceof BaseFragment2) || !((BaseFragment2) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
