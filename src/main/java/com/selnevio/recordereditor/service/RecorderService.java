package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import recorder.handler.AudioRecordingHandler;
import recorder.handler.RecorderHandler;

/**
 * Records the audio of a note in segments through its handler, which uploads them when the
 * recording is paused or finished.
 */
public class RecorderService extends Service {

    public enum Status {STATUS_READY, STATUS_PREPARE, STATUS_START, STATUS_PAUSE, STATUS_STOP}

    /** True while a recording runs; no second recorder is opened meanwhile. */
    public static boolean u;

    public RecorderHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new AudioRecordingHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecorderBinder();
    }

    @Override
    public void onDestroy() {
        u = false;
        super.onDestroy();
    }

    public Status getStatus() {
        return handler.status;
    }

    /** Starts a new segment of the recording of noteId. */
    public void startRecording(String noteId) {
        u = true;
        handler.startRecording(noteId);
    }

    /**
     * Ends the recording; its last segment is handed on for upload as the audio of actionId (the
     * note's action it belongs to), and the service then stops.
     */
    public void finishRecording(String actionId) {
        handler.pauseRecording(actionId);
        handler.finishRecording();
    }

    /** Hands the recorder service to the screen bound to it. */
    public class RecorderBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }
}
