/*
 * Sets the window to resize for the soft keyboard, then runs the parent's setup.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The web viewer for pages with input fields: the window resizes above the soft keyboard.
 */
public class WebAppViewerShowSoftKeyActivity extends WebAppViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so the mode is in place before the fragment is added
        // and laid out.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }
}
