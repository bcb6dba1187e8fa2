/*
 * Shares one instance across the app and sends album videos through the ChatCallback it is given.
 * Each album item goes through two calls in order: first a placeholder, then the video itself,
 * with one VideoItem shared by both. Items are processed one after another, so their messages
 * interleave per item, and an empty list sends nothing.
 */
package app.core.main.chat.group;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.fanzhou.common.AlbumItem;

import java.util.List;

import app.core.main.chat.ChatCallback;
import core.app.mobile.chat.group.VideoSendHelper;

/**
 * Sends the videos chosen from the album: each shows as a placeholder message first, then is
 * sent as a video attachment.
 */
public class VideoMessageSender {
    private static VideoMessageSender instance;

    public static synchronized VideoMessageSender getInstance(Context context) {
        if (instance == null) {
            instance = new VideoMessageSender();
        }
        return instance;
    }

    public void sendVideos(ChatCallback chat, List<AlbumItem> items) {
        for (AlbumItem item : items) {
            VideoSendHelper.VideoItem videoItem = new VideoSendHelper.VideoItem(item.getMediaPath());
            chat.sendVideoPlaceholder(videoItem);
            Attachment attachment = new Attachment();
            // The attachment carries only the type and the local media path; no upload happens
            // here.
            attachment.setAttachmentType(29);
            AttVideo video = new AttVideo();
            video.setFile_path(item.getMediaPath());
            attachment.setAtt_video(video);
            chat.sendVideoMessage(videoItem, attachment);
        }
    }
}
