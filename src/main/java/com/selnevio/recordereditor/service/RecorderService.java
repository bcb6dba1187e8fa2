/*
 * Wraps one recording handler and exposes its steps to a bound screen: the screen gets the service
 * from RecorderBinder, may call prepare and the setters, then starts, pauses, splits, finishes or
 * cancels. Recording state lives on the handler, while the static fields let other parts of the
 * app see whether, and for which note, a recording runs without binding. The handler chosen at
 * bind time decides what happens to finished segments.
 */
package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

import app.recorder.upload.AudioUploader;
import recorder.handler.AudioRecordingHandler;
import recorder.handler.RecorderHandler;
import recorder.handler.StopRecordingHandler;

/**
 * Records the audio of a note in segments through its handler, which uploads them when the
 * recording is paused or finished.
 */
public class RecorderService extends Service {

    /**
     * Read through getStatus from the handler; prepare sets STATUS_PREPARE and cancelRecording
     * sets STATUS_STOP here, and addImageAction acts only in STATUS_START.
     */
    public enum Status {STATUS_READY, STATUS_PREPARE, STATUS_START, STATUS_PAUSE, STATUS_STOP}

    /** Broadcast by a recording screen that comes back to the front. */
    public static final String ACTION_RESUME = "com.selnevio.recordereditor.ACTION_RESUME";

    /** True while a recording runs; no second recorder is opened meanwhile. */
    public static boolean isRecording;

    /** True while the running recording is paused. */
    public static boolean isPaused;

    /** The note, class and user of the running recording. */
    public static String recordingNoteId;
    public static String recordingClassId;
    public static String recordingUserId;

    /**
     * Created in onCreate as the segment-uploading handler and replaced in onBind for a voice
     * note; the setters below write into whichever handler is current at the time of the call.
     */
    public RecorderHandler handler;
    public String recordPath;
    public String recordName;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new AudioRecordingHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A voice note's recorder (recorderType 2) hands its finished recording to its listener;
        // the whiteboard's (1) queues its segments for upload.
        if (intent != null && intent.getIntExtra("recorderType", 1) == 2) {
            // The replacement starts fresh, so nothing set on the earlier handler is carried over.
            handler = new StopRecordingHandler(this);
        }
        return new RecorderBinder();
    }

    @Override
    public void onDestroy() {
        // The recorder is released before the static flags are cleared, so a recording that is
        // still open is closed even when the screen never called finish or cancel.
        if (handler.recorder != null) {
            handler.recorder.release();
            handler.recorder = null;
        }
        isRecording = false;
        recordingNoteId = null;
        super.onDestroy();
    }

    public Status getStatus() {
        return handler.status;
    }

    /** Starts a new segment of the recording of noteId. */
    public void startRecording(String noteId) {
        isRecording = true;
        isPaused = false;
        recordingNoteId = noteId;
        handler.startRecording(noteId);
    }

    /**
     * Ends the recording; its last segment is handed on for upload as the audio of actionId (the
     * note's action it belongs to), and the service then stops.
     */
    public void finishRecording(String actionId) {
        // Pausing comes first so that the last segment is closed under actionId before the handler
        // finishes.
        handler.pauseRecording(actionId);
        handler.finishRecording();
    }

    /** Sets who uploads the segments of the recording. */
    public void setRecorderListener(AudioUploader uploader) {
        handler.uploader = uploader;
    }

    /** Sets the note whose recording runs. */
    public void setCurrentVoice(String noteId) {
        handler.noteId = noteId;
    }

    /**
     * Readies the recorder for noteId (of class classId) without starting it; the recording time
     * counts on from recordTime.
     */
    public void prepare(String noteId, String classId, String path, long recordTime, boolean resume) {
        handler.noteId = noteId;
        handler.classId = classId;
        recordingClassId = classId;
        // Seeding elapsedTime lets a resumed recording count on from the time already recorded;
        // for example, 65000 continues from 1:05.
        handler.elapsedTime = recordTime;
        handler.status = Status.STATUS_PREPARE;
    }

    /** How long the recording has run, in milliseconds. */
    public long getRecordTime() {
        return handler.elapsedTime;
    }

    /** Sets the recording time to offset, so that the recording and the note's actions share one base. */
    public void applyTimeOffset(long offset) {
        // Overwrites rather than adds: after applyTimeOffset(3000) the recording time reads 3000,
        // whatever it was before.
        handler.elapsedTime = offset;
    }

    /** The file the recording is written to next: its folder and name. */
    public void updateRecordPath(String path, String name) {
        recordPath = path;
        recordName = name;
    }

    /** Ends the running segment as the audio of the image action actionId and goes on recording. */
    public void addImageAction(String actionId) {
        // Outside STATUS_START nothing happens, so an image added while paused or prepared neither
        // splits nor restarts the recording.
        if (handler.status == Status.STATUS_START) {
            handler.pauseRecording(actionId);
            handler.startRecording(handler.noteId);
        }
    }

    /** Pauses the recording; its running segment is handed on for upload as the audio of actionId. */
    public void pauseRecording(String actionId) {
        handler.pauseRecording(actionId);
    }

    /** Stops the recording. */
    public void stopRecording() {
        handler.stopRecording(handler.noteId);
    }

    /** Stops the recording and drops its segments. */
    public void cancelRecording() {
        // The recorder is released before its files are deleted so that nothing still writes to
        // them; every path the handler collected is then removed and the handler reset.
        if (handler.recorder != null) {
            handler.recorder.release();
            handler.recorder = null;
        }
        for (String path : handler.audioPaths) {
            new File(path).delete();
        }
        handler.reset();
        handler.status = Status.STATUS_STOP;
        isRecording = false;
        recordingNoteId = null;
    }

    /** Hands the recorder service to the screen bound to it. */
    public class RecorderBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }
}
