/*
 * Each operation runs one HttpUtils.upload request on an AsyncTask and reports back on the main
 * thread. A null answer counts as failure and any non-null answer as success; the answer's content
 * is never read. The target folder travels as the fldid field, which is empty when no folder is
 * given. saveFile and transferFile go through the shared send helper, while saveAttachment,
 * uploadFile and save build their requests inline. uploadFile and save call back only on failure.
 */
package app.core.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.client.mobile.clouddisk.CloudDiskUtils;
import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Saves attachments and uploads files to a folder of the user's cloud disk.
 */
public class CloudDiskManager {
    public static final String SAVE_URL = ApiUrls.DISK + "pan/saveAttachment";
    public static final String UPLOAD_URL = ApiUrls.DISK + "pan/upload";
    public static final String SAVE_FILE_URL = ApiUrls.DISK + "pan/saveFile";
    public static final String TRANSFER_URL = ApiUrls.DISK + "pan/transfer";
    private static CloudDiskManager instance;

    /**
     * Lazily created, synchronized singleton; the context is not stored.
     */
    public static synchronized CloudDiskManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudDiskManager();
        }
        return instance;
    }

    /** Saves the attachment into the folder; the callback gets 1 and a text, or 0 and the error. */
    public void saveAttachment(Context context, final Attachment attachment, final CloudDiskFile1 drive,
                               final CloudDiskFile1 folder, final SaveCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Map<String, String> fields = new HashMap<>();
                // The whole attachment travels as JSON in a single form field.
                fields.put("attachment", JsonParser.getInstance().toJson(attachment));
                fields.put("fldid", folder == null ? "" : folder.getResid());
                // An empty file map, so only the form fields are sent.
                return HttpUtils.upload(SAVE_URL, fields, new HashMap<String, File>());
            }

            @Override
            protected void onPostExecute(String answer) {
                // Gives 1 with the saved text for any answer, or 0 with the failure text on null.
                callback.onResult(answer == null ? 0 : 1, answer == null ? "保存失败" : "已保存到云盘");
            }
        }.execute();
    }

    /** Uploads the file into the folder; the callback is told of an error. */
    public void uploadFile(Context context, final File file, final CloudDiskFile1 drive, final CloudDiskFile1 folder,
                           final UploadCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Map<String, String> fields = new HashMap<>();
                fields.put("fldid", folder == null ? "" : folder.getResid());
                // The file is sent under the form name "file", next to the folder field.
                return HttpUtils.upload(UPLOAD_URL, fields, Collections.singletonMap("file", file));
            }

            @Override
            protected void onPostExecute(String answer) {
                if (answer == null) {
                    // Only failure is reported, always with upload id 0; a successful upload
                    // produces no callback.
                    callback.onUploadError(0, "上传失败");
                }
            }
        }.execute();
    }

    /**
     * Saves the cloud disk file at sourcePath (another user's or a page's) into the folder; the
     * callback is told only of an error (0 and the error).
     */
    public void save(Context context, final String sourcePath, final CloudDiskFile1 drive, final CloudDiskFile1 folder,
                     final SaveCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Map<String, String> fields = new HashMap<>();
                // sourcePath is sent as given, under the path field.
                fields.put("path", sourcePath);
                fields.put("fldid", folder == null ? "" : folder.getResid());
                return HttpUtils.upload(SAVE_FILE_URL, fields, new HashMap<String, File>());
            }

            @Override
            protected void onPostExecute(String answer) {
                // A non-null answer produces no callback at all.
                if (answer == null) {
                    callback.onResult(0, "保存失败");
                }
            }
        }.execute();
    }

    /** Saves a copy of the cloud disk file into the folder; the callback gets 1 and a text, or 0 and the error. */
    public void saveFile(Context context, CloudDiskFile1 folder, CloudDiskFile1 file, SaveCallback callback) {
        // The source is identified by the folder path that CloudDiskUtils derives from the file,
        // sent as path to the save-file endpoint.
        send(SAVE_FILE_URL, "path", CloudDiskUtils.getFolderPath(file), folder, "已保存到云盘", "保存失败", callback);
    }

    /** Moves the cloud disk file into the folder; the callback gets 1 and a text, or 0 and the error. */
    public void transferFile(Context context, CloudDiskFile1 folder, CloudDiskFile1 file, SaveCallback callback) {
        // Moving identifies the file by its resid rather than by path, on the transfer endpoint.
        send(TRANSFER_URL, "resid", file.getResid(), folder, "已移动", "移动失败", callback);
    }

    /**
     * name and value form the one field that identifies the source; done and failed are the texts
     * reported with 1 and 0.
     */
    private void send(final String url, final String name, final String value, final CloudDiskFile1 folder,
                      final String done, final String failed, final SaveCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // A fresh map per request, built on the background thread.
                Map<String, String> fields = new HashMap<>();
                fields.put(name, value);
                fields.put("fldid", folder == null ? "" : folder.getResid());
                return HttpUtils.upload(url, fields, new HashMap<String, File>());
            }

            @Override
            protected void onPostExecute(String answer) {
                // For example, transferFile reports 1 with its moved text, or 0 with its failure
                // text when the request returned null.
                callback.onResult(answer == null ? 0 : 1, answer == null ? failed : done);
            }
        }.execute();
    }

    /**
     * type is 1 for success and 0 for failure; message is a text meant for the user.
     */
    public interface SaveCallback {
        void onResult(int type, String message);
    }

    public interface UploadCallback {
        /**
         * uploadID is always 0 when called from this class.
         */
        void onUploadError(int uploadID, String error);
    }
}
