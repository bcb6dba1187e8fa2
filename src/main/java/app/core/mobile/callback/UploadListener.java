/*
 * Callbacks for one note image's upload: onStart first, then progress as current out of total,
 * then success with the uploaded url, an invalid image, or a failure.
 */
package app.core.mobile.callback;

import com.elnoren.mobile.note.NoteImage;

/** Told how each queued note image fares while it is uploaded. */
public interface UploadListener {
    void onStart(NoteImage image);

    void onUploadProgress(NoteImage image, int current, int total);

    void onUploadSuccess(NoteImage image, String url);

    void onImageInvalid(NoteImage image);

    void onUploadFailed(NoteImage image);
}
