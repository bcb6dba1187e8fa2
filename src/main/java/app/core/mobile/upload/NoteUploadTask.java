/*
 * Sends an image file, with a "name" field, to the note upload address as a multipart upload on a
 * new thread for each call. The upload's result is never read, and no caller is told how it went.
 */
package app.core.mobile.upload;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Uploads an image of a chat to the user's note images, in the background.
 */
public class NoteUploadTask {
    public static final String UPLOAD_URL = ApiUrls.NOTE + "upload/image";
    private final Context context;

    public NoteUploadTask(Context context) {
        this.context = context;
    }

    public void upload(Context caller, final String name, final String path) {
        // A plain thread keeps the network call off the caller's thread; path must name a readable
        // file by the time the thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> fields = new HashMap<>();
                fields.put("name", name);
                HttpUtils.upload(UPLOAD_URL, fields, Collections.singletonMap("file", new File(path)));
            }
        }).start();
    }
}
