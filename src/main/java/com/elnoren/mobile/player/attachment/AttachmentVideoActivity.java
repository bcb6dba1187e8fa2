/*
 * Makes a new attachment player the whole content view and reads the parcelled attachment from the
 * intent. It uses the local file path when that is non-empty and the video URL otherwise, sets
 * that up as the single address and starts playback at once.
 */
package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;

/**
 * Plays the video of the attachment handed over as "videoAttachment" on the attachment player:
 * its local file while it has one, else its address.
 */
public class AttachmentVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AttachmentVideoPlayer player = new AttachmentVideoPlayer(this);
        setContentView(player);
        // Assumes the extra is present and holds an Attachment that has a video part.
        AttVideo video = ((Attachment) getIntent().getParcelableExtra("videoAttachment")).getAtt_video();
        // TextUtils.isEmpty treats both a null and an empty path as no local file.
        String path = TextUtils.isEmpty(video.getFile_path()) ? video.getUrl() : video.getFile_path();
        player.setUp(new VideoItem(null, new VideoItem.Address(path, null)), false, null, null);
        player.startPlayLogic();
    }
}
