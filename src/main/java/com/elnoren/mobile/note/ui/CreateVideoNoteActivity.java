/*
 * Same host pattern as the other note pages: builds the video note fragment by class name from the
 * intent extras and gives it the first chance to handle back.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.base.BaseFragment2;

/**
 * Writes a note beside a playing video: hosts the video note fragment
 * (app.note.detail.VideoNoteFragment), which takes the intent's extras (videoAttachment,
 * noteBook) as its arguments and is asked first on back.
 */
public class CreateVideoNoteActivity extends FragmentActivity {

    /**
     * Fragment.instantiate throws at runtime if no class by this name exists, so the string must
     * match the fragment class exactly.
     */
    private static final String EDITOR_FRAGMENT = "app.note.detail.VideoNoteFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment was already restored, so it is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, EDITOR_FRAGMENT, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(fragment instanceof BaseFragment2) || !((BaseFragment2) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
