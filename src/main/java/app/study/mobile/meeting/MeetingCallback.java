/*
 * Receives the outcome of a meeting-attachment request, possibly on a background thread.
 */
package app.study.mobile.meeting;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Told of the meeting attachment that was made, or of the error.
 */
public interface MeetingCallback {
    void onSuccess(Attachment attachment);

    void onError(String message);
}
