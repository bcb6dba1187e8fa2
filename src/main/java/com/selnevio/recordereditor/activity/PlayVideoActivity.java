/*
 * Plays the video at the "url" extra in a VideoView with standard media controls, titled with
 * "title".
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of a note at "url", under "title".
 */
public class PlayVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        setTitle(getIntent().getStringExtra("title"));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // Called right after the URI is set; VideoView holds the start until the video is ready.
        videoView.start();
    }
}
