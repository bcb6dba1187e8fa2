/*
 * Every method has an empty default, so an implementer overrides only the upload events it cares
 * about and ignores the rest.
 */
package app.listener;

import com.elnoren.mobile.attachment.UploadAttachment;

/**
 * Told how the upload of a note's, notice's or message's attachment goes; each listener takes the
 * events it needs.
 */
public interface NoteEventListener {

    default void onStart(UploadAttachment attachment) {
    }

    /** The upload has begun sending; no bytes counted yet. */
    default void onProgress(UploadAttachment attachment) {
    }

    /**
     * Reports progress against total, e.g. 512 of 2048 is a quarter; a listener that divides by
     * total must handle 0 itself.
     */
    default void onProgress(UploadAttachment attachment, int progress, int total) {
    }

    default void onSuccess(UploadAttachment attachment) {
    }

    default void onFailure(UploadAttachment attachment) {
    }

    default void onError(UploadAttachment attachment) {
    }

    /** The local file to upload is gone. */
    default void onFileNotExist(UploadAttachment attachment) {
    }

    default void onCancel(UploadAttachment attachment) {
    }

    /** The upload ended, whether it succeeded or not. */
    default void onFinished(UploadAttachment attachment) {
    }
}
