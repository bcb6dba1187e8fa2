/*
 * Creates the editor fragment from its class name with the launch intent's extras, and sends the
 * back key to it first.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.base.BaseFragment2;

/**
 * Writes or edits a note, lesson plan or teach plan: hosts the note editor fragment
 * (app.note.detail.NoteEditorFragment), which takes the intent's extras (listAttachment,
 * noteBook, noteId ...) as its arguments and is asked first on back.
 */
public class CreateNoteActivity extends FragmentActivity {

    private static final String EDITOR_FRAGMENT = "app.note.detail.NoteEditorFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first launch: after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second editor on top.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, EDITOR_FRAGMENT, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Falls back to the default back only if the fragment is not a BaseFragment2 or its
        // onBackPressed returns false.
        if (!(fragment instanceof BaseFragment2) || !((BaseFragment2) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
