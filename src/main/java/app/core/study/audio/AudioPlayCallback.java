/*
 * Callback through which a voice player reports the playback progress of an attachment.
 */
package app.core.study.audio;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Told where the voice attachment that plays stands, in milliseconds.
 */
public interface AudioPlayCallback {
    void onProgress(int key, Attachment attachment, boolean shouldToast, int progress, int total);
}
