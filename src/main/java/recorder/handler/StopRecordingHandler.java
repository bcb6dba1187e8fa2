/*
 * Handles pause, stop and end of a recording with no audio-file naming and no combining. Pause and
 * stop match the audio handler's versions but never store their note id argument. finishRecording
 * uploads only the newest segment through uploader with an empty name and then stops the service,
 * while uploadPausedAudio does nothing.
 */
package recorder.handler;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.NotificationReceiver;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.service.RecorderService;

import app.recorder.manager.RecorderManager;

public class StopRecordingHandler extends RecorderHandler {
    public StopRecordingHandler(RecorderService service) {
        super(service);
    }

    @Override
    public void stopRecording(String noteId) {
        status = RecorderService.Status.STATUS_STOP;
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        RecorderManager.getInstance().stopRecorder(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID);
        reset();
    }

    @Override
    public void uploadPausedAudio() {
    }

    @Override
    public void pauseRecording(String noteId) {
        // PAUSE is set only when a recorder exists, yet the time reset and the pause broadcast
        // happen either way.
        if (status != RecorderService.Status.STATUS_PAUSE) {
            if (recorder != null) {
                recorder.stop();
                status = RecorderService.Status.STATUS_PAUSE;
            }

            elapsedTime = 0L;

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(service);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_RECORD_PAUSE);
            localBroadcastManager.sendBroadcast(intent);

            // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent so
            // they carry this.noteId. The returned object is not used.
            Intent intentState = new Intent(service, NotificationReceiver.class);
            intentState.putExtra("noteId",this.noteId);
            intentState.setAction("com.elnoren.lubo.is_recording");
            PendingIntent.getBroadcast(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID, intentState
                    , PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void finishRecording() {
        if (audioPaths != null && uploader != null && audioPaths.size() > 0) {
            // Only the last entry of audioPaths is uploaded, and earlier segments stay in the
            // list.
            uploader.upload(audioPaths.get(audioPaths.size() - 1), "");
        }

        // Status becomes STOP and the service stops even when there was nothing to upload.
        status = RecorderService.Status.STATUS_STOP;

        service.stopSelf();
    }
}
