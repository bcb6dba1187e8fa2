/*
 * Keeps one instance that passes UploadAttachment objects to NoteUploadHelper.uploadFile on the
 * AsyncTask thread pool and reports each end to the registered NoteEventListeners. The pending
 * list is both the count of uploads in flight and the gate for reporting: an upload's end is told
 * only if it is still listed when its transfer finishes, so cancelAll silences results without
 * stopping transfers. createVideoAttachment builds an upload from a file or content uri, and
 * reupload builds one from an existing attachment.
 */
package app.chat.group;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVideo;

import java.io.File;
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

    /**
     * Copy-on-write lists let worker threads iterate listeners and pending while the main thread
     * adds or removes entries.
     */
    private final List<NoteEventListener> listeners = new CopyOnWriteArrayList<>();

    /** Tells listener how each later upload ends. */
    public void addListener(NoteEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NoteEventListener listener) {
        listeners.remove(listener);
    }

    /** Uploads the attachment's video again for the note or message id, from where it was added. */
    public void reupload(Attachment attachment, String id, int from) {
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(attachment.getAttachmentType());
        upload.setId(id);
        upload.setFrom(from);
        upload(upload);
    }

    /** The uploads waiting or sending. */
    private final List<UploadAttachment> pending = new CopyOnWriteArrayList<>();

    public void upload(final UploadAttachment upload) {
        pending.add(upload);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean stored = NoteUploadHelper.uploadFile(upload);
            // remove returns false when cancelAll cleared the list while the file was sending, and
            // then the end is not reported.
            if (pending.remove(upload)) {
                NoteUploadHelper.notifyEnd(stored, upload, listeners);
            }
        });
    }

    /**
     * A video attachment (type 29) of the file behind uri, to upload for the id from where it was
     * added; null when the uri names no readable file.
     */
    public static UploadAttachment createVideoAttachment(Context context, Uri uri, String id, int from) {
        String path = uri.getPath();
        // A content uri is resolved through the media store's data column; any other uri uses its
        // own path, e.g. a file uri gives the file's path.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            // The path is reset first, so a content uri with no cursor or no row ends as null
            // instead of falling back to the uri's path.
            path = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        AttVideo video = new AttVideo();
        video.setFile_path(path);
        video.setFileLength(new File(path).length());
        video.setCreateTime(System.currentTimeMillis());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(video);
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(29);
        upload.setId(id);
        upload.setFrom(from);
        return upload;
    }

    public int pendingCount() {
        return pending.size();
    }

    /** Drops the uploads in progress: their ends are no longer told. */
    public void cancelAll() {
        pending.clear();
    }
}
