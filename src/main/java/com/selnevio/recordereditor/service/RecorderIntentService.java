/*
 * Runs one merge per intent on a worker thread. It appends the raw bytes of each stored segment
 * file, in list order, into the target file. Only when every write succeeded does it drop the
 * segment records and queue the merged file for upload under its file name.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.entity.AudioTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import app.data.AudioUploadTask;

/**
 * Merges the recorded segments of a note into one file in the background and queues the file for
 * upload.
 */
public class RecorderIntentService extends IntentService {

    public RecorderIntentService() {
        super("RecorderIntentService");
    }

    /** Merges the segments of noteId into the file at filePath; url is where the note's recording is served. */
    public static void startMerge(Context context, String noteId, String filePath, String url) {
        context.startService(new Intent(context, RecorderIntentService.class)
                .putExtra("noteId", noteId).putExtra("filePath", filePath).putExtra("url", url));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String noteId = intent.getStringExtra("noteId");
        File target = new File(intent.getStringExtra("filePath"));
        AudioUploadTask task = new AudioUploadTask(this);
        // Opening the stream truncates any existing file at filePath, and each segment is read
        // whole into memory before it is written.
        try (OutputStream out = new FileOutputStream(target)) {
            for (AudioTask segment : task.getAudioTasks(noteId)) {
                File file = new File(segment.getLocalFilePath());
                if (file.isFile()) {
                    out.write(Files.readAllBytes(file.toPath()));
                }
            }
        } catch (IOException e) {
            // On a read or write failure the segment records are kept, so the same merge can be
            // asked for again.
            return;
        }
        task.deleteAudioTasks(noteId);
        task.upload(noteId, target.getName(), target.getPath(), true, true, 0);
        task.start(noteId);
    }
}
