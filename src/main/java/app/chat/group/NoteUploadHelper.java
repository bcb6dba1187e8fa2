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

import app.common.util.HttpUtils;
import app.listener.NoteEventListener;
import app.net.ApiUrls;

/**
 * Uploads the local voice files of attachments to the cloud disk in the background; an uploaded
 * voice gets the object id the server gave it and status 2.
 */
public class NoteUploadHelper {

    private static NoteUploadHelper instance;

    public static synchronized NoteUploadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoteUploadHelper();
        }
        return instance;
    }

    public void upload(final UploadAttachment upload) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> uploadFile(upload));
    }

    /** Uploads in the background and tells listener on the main thread how it ended. */
    public void upload(final UploadAttachment upload, final NoteEventListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> notifyEnd(uploadFile(upload), upload, Collections.singletonList(listener)));
    }

    static void notifyEnd(boolean stored, UploadAttachment upload, List<NoteEventListener> listeners) {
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
        boolean voice = upload.getAttachmentType() == 26;
        String path = voice ? attachment.getAtt_voice().getLocal_Path() : attachment.getAtt_video().getFile_path();
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        String answer = HttpUtils.upload(ApiUrls.getUploadUrl(),
                Collections.singletonMap("puid", AccountManager.getInstance().getAccount().getPuid()),
                Collections.singletonMap("file", new File(path)));
        try {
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
