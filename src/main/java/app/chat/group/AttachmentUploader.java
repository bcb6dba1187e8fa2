package app.chat.group;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.attachment.UploadAttachment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.listener.NoteEventListener;

/**
 * Uploads the local video files of attachments to the cloud disk in the background, the way
 * {@link NoteUploadHelper} does for voices.
 */
public class AttachmentUploader {

    private static AttachmentUploader instance;

    public static synchronized AttachmentUploader getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentUploader();
        }
        return instance;
    }

    private final List<NoteEventListener> listeners = new CopyOnWriteArrayList<>();

    /** Tells listener how each later upload ends. */
    public void addListener(NoteEventListener listener) {
        listeners.add(listener);
    }

    public void upload(final UploadAttachment upload) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> NoteUploadHelper.notifyEnd(NoteUploadHelper.uploadFile(upload), upload, listeners));
    }
}
