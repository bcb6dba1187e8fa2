/*
 * Sits between the drawing board and its note model. Each recording step (start, continue,
 * recover, pause, save, finish, stop, cancel) goes to the model, and all the ending and pausing
 * steps stop a one-second clock first. The clock adds 1000 ms to recordTime per tick and sends the
 * new value to the board, while seekRecord moves the clock and the model's time offset together.
 * Sync and save answers come back from the model through NoteCallback and reach the board as
 * layout, state or finish calls.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl.DrawNoteLayoutType;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import app.common.util.TimeUtils;
import app.recorder.upload.AudioUploader;
import voicenote.controller.ModelCallbacks.NoteCallback;

/**
 * Drives the drawing board: starts, pauses, saves and drops its recording through the note model,
 * counts the recorded time a second at a time, and opens and closes its synced class.
 */
public class DrawNotePresenter {

    public final DrawNoteActivity view;
    public final DrawNoteModelImpl model;
    /** The recorded time in milliseconds, as the board's clock shows it. */
    public long recordTime;
    public String shareDesc;
    public String shareCode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The time is added before the tick reposts itself and before the board is told, so
            // the board always sees the value after the step: 0, then 1000, then 2000.
            recordTime += 1000;
            handler.postDelayed(this, 1000);
            view.onTimeUpdate(recordTime, TimeUtils.formatDuration(recordTime));
        }
    };

    public DrawNotePresenter(DrawNoteActivity view, DrawNoteModelImpl model) {
        this.view = view;
        this.model = model;
    }

    private void startClock() {
        // Removing first means repeated starts never run two ticks, which would count two seconds
        // per second.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    private void stopClock() {
        handler.removeCallbacks(tick);
    }

    /** Creates a new note and starts recording it. */
    public void startRecord(Activity activity, AudioUploader uploader) {
        model.createNote(activity, uploader);
        // recordTime is not reset here, so it counts on from whatever it held, for example a value
        // set by seekRecord.
        startClock();
    }

    /** Goes on recording the note the voice map belongs to. */
    public void continueRecord(Activity activity, AudioUploader uploader, Map voiceMap) {
        model.restoreNote(activity, uploader, voiceMap);
        startClock();
    }

    /** Opens the note noteId with the work left unsaved in it, behind the recovery dialog. */
    public void recoverRecord(final Activity activity, String noteId, AudioUploader uploader) {
        // The dialog is shown before the model opens the note; both answers take it down, and an
        // error also shows its message.
        view.showRecoveryDialog();
        model.openNote(activity, noteId, uploader, new NoteCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean opened) {
                view.dismissRecoveryDialog();
            }

            @Override
            public void onError(String msg) {
                view.dismissRecoveryDialog();
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Pauses a running recording, or goes on with a paused one as a new action. */
    public void togglePause(Activity activity) {
        // With no recorder bound, nothing happens and the clock stays as it is.
        if (model.recorderBinder == null) {
            return;
        }
        // Any status other than a running recording is treated as paused and resumed as a new
        // action, with the clock restarted.
        if (model.getRecorderStatus() == RecorderService.Status.STATUS_START) {
            notifyRecordPause();
        } else {
            model.continueRecording(true);
            startClock();
        }
    }

    /** Pauses the recording; its running segment is uploaded as the audio of the current action. */
    public void notifyRecordPause() {
        // The clock stops even when no recorder is bound, so the shown time freezes either way.
        stopClock();
        if (model.recorderBinder != null) {
            model.recorderBinder.getService().pauseRecording(model.currentActionId);
        }
    }

    /** Selects the data unit at position (-1: none) for the next strokes. */
    public void setRecordMode(int position) {
        model.setSelectedActionIndex(position);
    }

    /** The background picture of the next strokes; null for none. */
    public void setCoverPath(String path) {
        model.backgroundImagePath = path;
    }

    /** Sets the recorded time to time, for the clock and the strokes' times alike. */
    public void seekRecord(long time) {
        // Keeps the board's clock and the model's time offset equal; the next tick counts on from
        // time.
        recordTime = time;
        model.setTimeOffset(time);
    }

    /** The recorded time in seconds. */
    public long getRecordDuration() {
        // Whole seconds, rounded down: 65500 ms gives 65.
        return recordTime / 1000;
    }

    /** Hands a recorded segment to the note as the audio of action actionId. */
    public void onAudioRecorded(Activity activity, String path, String actionId) {
        model.onAudioRecorded(activity, path, actionId);
    }

    /** Takes a data unit changed elsewhere into the note. */
    public void updateVoiceMap(Activity activity, Map map) {
        model.loadVoiceMap(map);
    }

    /** Takes the text and the code that the board's share offers. */
    public void updateShareInfo(Activity activity, String shareDesc, String shareCode) {
        this.shareDesc = shareDesc;
        this.shareCode = shareCode;
    }

    /** Ends the recording; its last segment goes to the current action. */
    public void finishRecordFor(Activity activity) {
        stopClock();
        model.endRecording();
    }

    /** Stops the recording as the board closes. */
    public void stopRecordFor(Activity activity) {
        stopClock();
        // Unlike cancelRecordFor, this does not discard the note's recorded work.
        model.stopRecordingOnExit(activity);
    }

    /** Stops the recording and deletes the note's unsaved recording and work. */
    public void cancelRecordFor(Activity activity) {
        stopClock();
        model.discardNote(activity);
    }

    /** Saves the note; the board is told when it is done. */
    public void saveRecord(Activity activity, NoteInfo noteInfo) {
        stopClock();
        // A null noteInfo keeps the note info the model already holds.
        if (noteInfo != null) {
            model.noteInfo = noteInfo;
        }
        model.saveNote(activity, new NoteCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view.onSyncFinish(true);
            }

            @Override
            public void onError(String msg) {
                view.onSyncFinish(false);
            }
        });
    }

    /** Opens the synced class of the board: its sync code is then shown. */
    public void startSync(final Activity activity) {
        model.startSync(activity, new NoteCallback<String>() {
            @Override
            public void onSuccess(String syncKey) {
                // The layout switches before the state change is reported.
                view.onLayoutChanged(DrawNoteLayoutType.IS_SYNCING, null);
                view.onSyncStateChanged(true);
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The code that others join the synced class by. */
    public String getSyncCode() {
        return model.getSyncKey();
    }

    /** Closes the synced class, when one is open. */
    public void exitSync(Activity activity) {
        // Checking first means a second exit sends no repeated layout or state calls.
        if (model.isSyncing()) {
            model.stopSync(activity);
            view.onLayoutChanged(DrawNoteLayoutType.STOP_SYNCING, null);
            view.onSyncStateChanged(false);
        }
    }

    /** Shares the link url of the board to the platform. */
    public void share(Activity activity, String desc, String title, SHARE_MEDIA type, String url) {
        model.share(activity, title, desc, type, url, null);
    }
}
