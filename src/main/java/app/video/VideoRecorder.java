/*
 * Wraps a VideoView that plays an attachment's video. The constructor resolves a source, the local
 * file when present or else the URL, and starts playing at once. handleEvent seeks and pauses on
 * request, and capture reads the frame at the view's current position with MediaMetadataRetriever
 * and hands it to the listener. getSource first unwraps a note-video attachment to the attachment
 * inside it.
 */
package app.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.VideoView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;

import java.io.File;
import java.util.HashMap;

/**
 * Plays the video a note is written beside, tells where it stands and takes the frame shown now.
 */
public class VideoRecorder {
    private final VideoView videoView;
    private final Attachment attachment;
    private final FrameListener listener;

    /** Gets each frame taken. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    public VideoRecorder(VideoView videoView, Attachment attachment, FrameListener listener) {
        this.videoView = videoView;
        this.attachment = attachment;
        this.listener = listener;
        // With no source, nothing is set or started; the view stays empty and capture does
        // nothing.
        String source = getSource();
        if (source != null) {
            videoView.setVideoPath(source);
            videoView.start();
        }
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /** True while the video plays. */
    public boolean isRecording() {
        // Reports whether the view is playing.
        return videoView.isPlaying();
    }

    /** Where the video stands, in milliseconds. */
    public long getCurrentTime() {
        return videoView.getCurrentPosition();
    }

    /** Takes the frame at the current time and hands it to the listener (null when none could be read). */
    public void capture() {
        String source = getSource();
        if (source == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            // An existing local file goes to the path form of setDataSource; anything else is
            // treated as a URL with an empty header map.
            if (new File(source).isFile()) {
                retriever.setDataSource(source);
            } else {
                retriever.setDataSource(source, new HashMap<String, String>());
            }
            // VideoView positions are in milliseconds and getFrameAtTime takes microseconds, hence
            // the factor of 1000: 2500 ms becomes 2,500,000 µs. OPTION_CLOSEST picks the nearest
            // frame, not only a key frame.
            frame = retriever.getFrameAtTime(getCurrentTime() * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs even when reading failed; the frame then stays null.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        // Called with null when setting the source or reading the frame threw.
        listener.onFrame(frame);
    }

    /** An event from the note: code 1 plays from the second given in message, code 0 pauses. */
    public void handleEvent(int code, String message) {
        if (code == 1) {
            try {
                // message is in seconds and seekTo takes milliseconds: "12" seeks to 12000. A null
                // or non-numeric message leaves playback as it was.
                videoView.seekTo((int) (Long.parseLong(message) * 1000));
            } catch (NumberFormatException e) {
                return;
            }
            videoView.start();
        } else if (code == 0) {
            videoView.pause();
        }
    }

    private String getSource() {
        Attachment played = attachment;
        // A note's video (type 51) plays the attachment that it carries as JSON.
        if (played != null && played.getAtt_noteVideo() != null) {
            played = Attachment.getAttachmentFromJson(played.getAtt_noteVideo().getSubObjectJsonString());
        }
        AttVideo video = played == null ? null : played.getAtt_video();
        if (video == null) {
            return null;
        }
        // The local copy is used only if it exists as a file; otherwise the URL is returned, which
        // may itself be null.
        if (video.getFile_path() != null && new File(video.getFile_path()).isFile()) {
            return video.getFile_path();
        }
        return video.getUrl();
    }
}
