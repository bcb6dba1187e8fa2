/*
 * Runs attachment uploads on the AsyncTask thread pool and reports how they end to listeners on
 * the main thread. upload(UploadAttachment) marks a voice file's local path as pending, tells the
 * shared listeners onStart, and sends the file through uploadFile. It then records success (path
 * dropped) or failure (state 1) before notifyEnd. pendingCount and getUploadState read that same
 * map, while the two-argument upload skips it and tells only its own listener. On success,
 * uploadFile writes the server's objectId, status 2 and the uploaded flag into the attachment
 * itself.
 */
package app.chat.group;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.util.HttpUtils;
import app.listener.NoteEventListener;
import app.net.ApiUrls;

/**
 * Uploads the local voice files of attachments to the cloud disk in the background; an uploaded
 * voice gets the object id the server gave it and status 2.
 */
public class NoteUploadHelper {

    private static NoteUploadHelper instance;

    /**
     * Every caller gets the same instance, created on the first call whatever context is passed.
     */
    public static synchronized NoteUploadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoteUploadHelper();
        }
        return instance;
    }

    /** The listeners that hear of every upload started with upload(UploadAttachment). */
    private final List<NoteEventListener> listeners = new CopyOnWriteArrayList<>();
    /** The state of each voice upload by its local path: 0 waiting or sending, 1 failed. */
    private final Map<String, Integer> states = new ConcurrentHashMap<>();

    public void upload(final UploadAttachment upload) {
        final String path = localPath(upload.getAttachment());
        if (path != null) {
            // The pending state is set before the task is queued, so pendingCount counts this
            // upload at once. Video attachments have no voice path and are never tracked here.
            states.put(path, 0);
        }
        for (NoteEventListener listener : listeners) {
            // onStart runs on the calling thread, before the background work begins.
            listener.onStart(upload);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean stored = uploadFile(upload);
            if (path != null) {
                if (stored) {
                    states.remove(path);
                } else {
                    // A failure that ends after cancelAll puts the path back as 1, so
                    // getUploadState then reports it as failed.
                    states.put(path, 1);
                }
            }
            // The live listener list is passed, so a listener added before the main-thread post
            // runs also hears the end.
            notifyEnd(stored, upload, listeners);
        });
    }

    /** How many voice uploads are waiting or sending. */
    public int pendingCount() {
        int count = 0;
        for (Integer state : states.values()) {
            // Only state 0 counts. A failed upload (1) stays in the map until it is uploaded again
            // or cancelAll runs.
            if (state == 0) {
                count++;
            }
        }
        return count;
    }

    /** Forgets every voice upload; those still sending end unheeded by pendingCount. */
    public void cancelAll() {
        states.clear();
    }

    public void addListener(NoteEventListener listener) {
        // A listener already in the list is not added twice, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NoteEventListener listener) {
        listeners.remove(listener);
    }

    /** Uploads the attachment again for the note or message id, from where it was added. */
    public void reupload(Attachment attachment, String id, int from) {
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(attachment.getAttachmentType());
        upload.setId(id);
        upload.setFrom(from);
        upload(upload);
    }

    /** 0 while the attachment's file waits or is sent, 1 when its upload failed, -1 when none was started. */
    public int getUploadState(Attachment attachment, int from, String id) {
        // The state is keyed by the voice's local path alone; from and id take no part, and two
        // attachments sharing a path share a state. For example, a failed voice gives 1, while one
        // never started or already stored gives -1.
        String path = localPath(attachment);
        Integer state = path == null ? null : states.get(path);
        return state == null ? -1 : state;
    }

    private static String localPath(Attachment attachment) {
        return attachment != null && attachment.getAtt_voice() != null ? attachment.getAtt_voice().getLocal_Path() : null;
    }

    /** Uploads in the background and tells listener on the main thread how it ended. */
    public void upload(final UploadAttachment upload, final NoteEventListener listener) {
        // No pending state is kept and no onStart is sent here. Only the given listener hears
        // onSuccess or onFailure, then onFinished.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> notifyEnd(uploadFile(upload), upload, Collections.singletonList(listener)));
    }

    static void notifyEnd(boolean stored, UploadAttachment upload, List<NoteEventListener> listeners) {
        // The outcome is posted to the main looper so listeners may touch views. Each listener
        // gets onSuccess or onFailure before onFinished.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (NoteEventListener listener : listeners) {
                if (stored) {
                    listener.onSuccess(upload);
                } else {
                    listener.onFailure(upload);
                }
                listener.onFinished(upload);
            }
        });
    }

    /** Sends the voice (type 26) or video (29) file of the attachment; true when it was stored. */
    static boolean uploadFile(UploadAttachment upload) {
        Attachment attachment = upload.getAttachment();
        // Any type other than 26 reads the video's file path.
        boolean voice = upload.getAttachmentType() == 26;
        String path = voice ? attachment.getAtt_voice().getLocal_Path() : attachment.getAtt_video().getFile_path();
        // A missing path or a path that is not a file fails without any request.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        String answer = HttpUtils.upload(ApiUrls.getUploadUrl(),
                Collections.singletonMap("puid", AccountManager.getInstance().getAccount().getPuid()),
                Collections.singletonMap("file", new File(path)));
        try {
            // The answer must hold data.objectId. A null answer, bad JSON or a missing key all
            // land in the catch and count as failure, before the attachment is changed.
            String objectId = new JSONObject(answer).getJSONObject("data").getString("objectId");
            if (voice) {
                attachment.getAtt_voice().setObjectId2(objectId);
                attachment.getAtt_voice().setStatus(2);
            } else {
                attachment.getAtt_video().setObjectId2(objectId);
                attachment.getAtt_video().setStatus(2);
            }
            upload.setIsUploaded(1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
