/*
 * A pass-through page: it opens the system content chooser for any video type and closes as soon
 * as the chooser returns.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import app.core.ui.base.BaseActivity;

/**
 * Chooses a video of the phone (the system's chooser); hands its address back as "video_uri".
 */
public class VideoSelectActivity extends BaseActivity {
    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched only on a first start, so a recreation while the chooser is open does not open
        // a second one.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or missing data no result is set, so the caller sees RESULT_CANCELED; the page
        // closes either way.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, new Intent().putExtra("video_uri", data.getData().toString()));
        }
        finish();
    }
}
