/*
 * Runs on the intent worker thread, so uploads for several notes queue behind each other. For each
 * pending item it posts the file with the account's puid to the upload address and reports each
 * success to the task list, leaving the rest for a later start.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elnoren.study.account.AccountManager;

import java.io.File;
import java.util.Collections;

import app.common.util.HttpUtils;
import app.data.AudioUploadTask;
import app.net.ApiUrls;

/**
 * Uploads the audio files queued for a note, one after the other; a file stays queued when its
 * upload fails.
 */
public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    public static void start(Context context, String noteId) {
        context.startService(new Intent(context, UploadService.class).putExtra("noteId", noteId));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String noteId = intent.getStringExtra("noteId");
        AudioUploadTask task = new AudioUploadTask(this);
        for (JSONObject item : task.pendingUploads(noteId)) {
            File file = new File(item.getString("path"));
            // A path that is not a file counts as a failed upload without any request being made,
            // and any non-null answer counts as success.
            String answer = file.isFile() ? HttpUtils.upload(ApiUrls.getUploadUrl(),
                    Collections.singletonMap("puid", AccountManager.getInstance().getAccount().getPuid()),
                    Collections.singletonMap("file", file)) : null;
            if (answer != null) {
                task.uploaded(noteId, item);
            }
        }
    }
}
