package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;

/**
 * Plays the video of the attachment handed over as "videoAttachment": its local file while it has
 * one, else its address.
 */
public class AttachmentVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        AttVideo video = ((Attachment) getIntent().getParcelableExtra("videoAttachment")).getAtt_video();
        String path = TextUtils.isEmpty(video.getFile_path()) ? video.getUrl() : video.getFile_path();
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }
}
