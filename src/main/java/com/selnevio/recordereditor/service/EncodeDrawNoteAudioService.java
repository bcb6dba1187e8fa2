/*
 * Works on the intent worker thread: start packs the note and action ids into the intent, and
 * onHandleIntent loads the note's segment list, flags the matching segments, saves the whole list
 * back and then starts the uploads.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.entity.AudioTask;

import java.util.List;

import app.data.AudioUploadTask;

/**
 * Finishes the audio segment of an action of a drawn note that was left unencoded: queues its file
 * for upload as the action's audio, starts the upload and marks the segment done.
 */
public class EncodeDrawNoteAudioService extends IntentService {

    public EncodeDrawNoteAudioService() {
        super("EncodeDrawNoteAudioService");
    }

    public static void start(Context context, String noteId, String actionId) {
        Intent intent = new Intent(context, EncodeDrawNoteAudioService.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra("actionId", actionId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String noteId = intent.getStringExtra("noteId");
        String actionId = intent.getStringExtra("actionId");
        AudioUploadTask uploadTask = new AudioUploadTask(this);
        List<AudioTask> tasks = uploadTask.getAudioTasks(noteId);
        for (int i = 0; i < tasks.size(); i++) {
            AudioTask task = tasks.get(i);
            // Only status 0 segments of this action are taken, and each is set to 1; a null
            // actionId matches none. For action a7, each match is queued under key a7_audioUrl
            // with its own list index i.
            if (task.getStatu() == 0 && actionId != null && actionId.equals(task.getActionId())) {
                uploadTask.upload(noteId, actionId + "_audioUrl", task.getLocalFilePath(), true, false, i);
                task.setStatu(1);
            }
        }
        uploadTask.saveAudioTasks(noteId, tasks);
        uploadTask.start(noteId);
    }
}
