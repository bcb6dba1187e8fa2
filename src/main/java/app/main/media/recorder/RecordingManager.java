/*
 * A single recorder that init creates and reset drops, so getInstance is null before init and
 * after reset. startRecord, pause, stop and cancel move it between idle, recording and paused
 * around one MediaRecorder. A main-thread ticker adds 1000 ms per running second and calls stop
 * once maxDuration is reached. stop hands the finished file to a background upload whose result
 * comes back on the main thread. Static uuid checks (isBusy, release) let several screens share
 * the recorder, and the float section keeps the edit-mode flag for a recorder that outlives its
 * editor.
 */
package app.main.media.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import app.net.ApiUrls;

/**
 * The one audio recording of the app: records to a file, tells its listener the time each second,
 * and on stop uploads the file as a voice attachment (type 26). State 1 is recording, 4 paused,
 * 0 idle. The client whose uuid is current owns the recording.
 */
public class RecordingManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 4;

    /**
     * Null until init and again after reset. Every static helper checks it before use.
     */
    private static RecordingManager instance;
    /**
     * Kept separate from instance, so an owner can be named before init. reset clears both.
     */
    private static String currentUuid;

    /**
     * The application context, so the singleton keeps no screen alive.
     */
    private final Context context;
    /**
     * Main-looper handler: the ticker and upload results always run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private RecordingListener listener;
    private File file;
    /**
     * A fresh random UUID for each new recording. It becomes the attachment's cid after upload.
     */
    private String cid;
    private int state = STATE_IDLE;
    private int audioType;
    private boolean liveMode;
    /**
     * Milliseconds in whole seconds. It is zeroed only for a new recording, so a resume keeps
     * counting from where the pause left off.
     */
    private long recordTime;
    private long maxDuration;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A tick still queued after a pause or stop does nothing and does not post again.
            if (state != STATE_RECORDING) {
                return;
            }
            recordTime += 1000;
            if (listener != null) {
                listener.onRecordTimeChanged(recordTime);
            }
            // The check is >=, so a cap of 2500 stops at the third tick, when recordTime is 3000.
            // A cap of 0 never stops.
            if (maxDuration > 0 && recordTime >= maxDuration) {
                stop();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private RecordingManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        // Each call makes a new instance and replaces the earlier one as it is.
        instance = new RecordingManager(context);
    }

    public static RecordingManager getInstance() {
        return instance;
    }

    public static void setCurrentUuid(String uuid) {
        currentUuid = uuid;
    }

    public static String getCurrentUuid() {
        return currentUuid;
    }

    /** The cid of the voice attachment being recorded, or null when nothing records. */
    public static String getRecordingCid() {
        return instance != null && instance.isActive() ? instance.cid : null;
    }

    /** True (and says so) when another client's recording is running or paused. */
    public static boolean isBusy(Context context, String uuid) {
        // The same uuid, a null currentUuid or an idle recorder all count as not busy. The toast
        // is shown only in the busy case.
        if (instance != null && instance.isActive() && currentUuid != null && !currentUuid.equals(uuid)) {
            ToastUtils.show(context, "有录音正在进行，请稍后再试");
            return true;
        }
        return false;
    }

    /** Drops the recording of uuid when it is the current one. */
    public static void release(String uuid) {
        // A null uuid never matches, so it never resets.
        if (instance != null && uuid != null && uuid.equals(currentUuid)) {
            reset();
        }
    }

    /** Throws the recording away and forgets it. */
    public static void reset() {
        if (instance != null) {
            // The MediaRecorder is released before the instance is dropped. The file stays on disk
            // and no listener is told.
            instance.stopRecorder();
            instance.listener = null;
            // Later getInstance calls return null until init runs again.
            instance = null;
        }
        currentUuid = null;
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public int getState() {
        return state;
    }

    public boolean isRecording() {
        return state == STATE_RECORDING;
    }

    public long getRecordTime() {
        return recordTime;
    }

    /** Starts a new recording, or resumes a paused one; maxDuration in milliseconds, 0 for no cap. */
    public void startRecord(long maxDuration) {
        // Set on resume too, so a resume can change the cap.
        this.maxDuration = maxDuration;
        try {
            // Resumes only a paused recording whose recorder still exists. Otherwise it starts a
            // new file, a new cid and a time of 0.
            if (state == STATE_PAUSED && recorder != null) {
                recorder.resume();
            } else {
                // A timestamped name in the cache dir, of the form record_<millis>.aac.
                file = new File(context.getCacheDir(), "record_" + System.currentTimeMillis() + ".aac");
                cid = UUID.randomUUID().toString();
                recordTime = 0;
                recorder = new MediaRecorder();
                // MediaRecorder needs this order: source, format, encoder, output file, then
                // prepare and start. Calls out of order throw IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(file.getAbsolutePath());
                recorder.prepare();
                recorder.start();
            }
        } catch (Exception e) {
            // A failure in any step releases the recorder, returns to idle and tells the listener.
            // The ticker is not started.
            stopRecorder();
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        // Read before state is overwritten on the next line. It chooses between onRecordResumed
        // and onRecordStarted.
        boolean resumed = state == STATE_PAUSED;
        state = STATE_RECORDING;
        // The first tick comes a full second later, so recordTime reaches 1000 only after one
        // second of recording.
        handler.postDelayed(ticker, 1000);
        if (listener != null) {
            if (resumed) {
                listener.onRecordResumed();
            } else {
                listener.onRecordStarted();
            }
        }
    }

    /** Tells the listener the recording runs from 0 s. */
    public void notifyStarted() {
        // Sends recordTime as it stands, which is 0 right after a new recording starts.
        if (listener != null) {
            listener.onRecordTimeChanged(recordTime);
        }
    }

    public void pause() {
        // Only a running recording pauses. An idle or already paused recorder is ignored.
        if (state != STATE_RECORDING) {
            return;
        }
        // A failing pause is only printed. The state still becomes paused and the ticker still
        // stops.
        try {
            recorder.pause();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        state = STATE_PAUSED;
        // Removing the ticker drops the part of a second in progress, so only full seconds are
        // counted.
        handler.removeCallbacks(ticker);
        if (listener != null) {
            listener.onRecordPaused();
        }
    }

    /** Ends the recording and uploads it. */
    public void stop() {
        // An idle recorder neither stops nor uploads, so a second stop does nothing.
        if (!isActive()) {
            return;
        }
        // The recorder is stopped first, so the file is complete before the upload reads it.
        stopRecorder();
        if (listener != null) {
            listener.onRecordStopped();
        }
        upload();
    }

    /** Ends the recording and deletes its file. */
    public void cancel() {
        // Works in any state and never uploads. The file is deleted but the field still points at
        // it.
        stopRecorder();
        if (file != null) {
            file.delete();
        }
        if (listener != null) {
            listener.onRecordCanceled();
        }
    }

    private boolean isActive() {
        return state == STATE_RECORDING || state == STATE_PAUSED;
    }

    private void stopRecorder() {
        handler.removeCallbacks(ticker);
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured.
                // Catching it lets release and the return to idle still run.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        state = STATE_IDLE;
    }

    private void upload() {
        // Snapshots are taken on the calling thread, so a later listener change, reset or new
        // recording does not touch this upload.
        final RecordingListener target = listener;
        final File recorded = file;
        final String recordedCid = cid;
        if (target != null) {
            target.onUploadStarted();
        }
        new Thread(() -> {
            // A blocking upload on a plain background thread. The current account's puid and the
            // file are sent as form parts.
            String answer = HttpUtils.upload(ApiUrls.getUploadUrl(),
                    Collections.singletonMap("puid", AccountManager.getInstance().getAccount().getPuid()),
                    Collections.singletonMap("file", recorded));
            Attachment attachment = null;
            // A null answer, a missing data.objectId or any other parse error lands in the catch
            // and leaves attachment null, which reports a failure.
            try {
                AttVoice voice = new AttVoice();
                voice.setLocal_Path(recorded.getAbsolutePath());
                voice.setObjectId2(new JSONObject(answer).getJSONObject("data").getString("objectId"));
                voice.setStatus(2);
                attachment = new Attachment();
                attachment.setAttachmentType(26);
                attachment.setCid(recordedCid);
                attachment.setAtt_voice(voice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Attachment result = attachment;
            // Back on the main thread, only the listener captured at stop time hears success or
            // failure.
            handler.post(() -> {
                if (target == null) {
                    return;
                }
                if (result == null) {
                    target.onUploadFailed();
                } else {
                    target.onUploadSuccess(result);
                }
            });
        }).start();
    }

    /** Told of each step of the recording and of its upload. */
    public interface RecordingListener {
        void onRecordPrepared();

        void onRecordStarted();

        void onRecordPaused();

        void onRecordResumed();

        void onRecordStopped();

        void onRecordCanceled();

        void onRecordError();

        void onRecordTimeChanged(long time);

        void onUploadStarted();

        void onUploadCanceled();

        void onUploadFailed();

        void onUploadSuccess(Attachment attachment);
    }

    // The floating recorder: it goes on recording while the note editor that started it is
    // closed, and keeps what is needed to open that editor again for the same note.

    private static boolean floatEditMode;
    private android.os.Bundle floatArguments;
    private String floatNoteId;
    private boolean floatShown;
    private OnCloseListener onCloseListener;
    private OnStateListener onStateListener;

    /** Told when the floating recorder is closed. */
    public interface OnCloseListener {
        void onClose();
    }

    /** Told when the floating recorder's state changes. */
    public interface OnStateListener {
        void onStateChanged(int state);
    }

    /** Starts recording for the note editor; editMode tells whether it edits an existing note. */
    public static void startFloat(boolean editMode) {
        // Stored even when nothing starts, so isEditMode reflects the last call.
        floatEditMode = editMode;
        // An active recording is left as it is, and nothing happens before init. Otherwise
        // startRecord(0) records with no time cap.
        if (instance != null && !instance.isActive()) {
            instance.startRecord(0);
        }
    }

    /** Whether the note the floating recorder records for was being edited (not new). */
    public static boolean isEditMode() {
        return floatEditMode;
    }

    /** The arguments to open the note editor with again. */
    public void setArguments(android.os.Bundle arguments) {
        floatArguments = arguments;
    }

    public void setNoteId(String noteId) {
        floatNoteId = noteId;
    }

    /** Shows the floating recorder over the app. */
    public void show() {
        // Reports the current state at once, for example 4 while paused, so the floating view can
        // show it.
        floatShown = true;
        if (onStateListener != null) {
            onStateListener.onStateChanged(state);
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnStateListener(OnStateListener listener) {
        onStateListener = listener;
    }
}
