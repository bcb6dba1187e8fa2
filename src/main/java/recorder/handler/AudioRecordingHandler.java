/*
 * Drives the pause, stop and end of one recording session and hands the recorded audio segments to
 * upload. pauseRecording and stopRecording store their argument in audioFileName, which later
 * forms the "<name>_audioUrl" key, so one of them should run before finishRecording or
 * uploadPausedAudio. Those two upload methods take the newest entry of audioPaths. They either
 * upload it directly or, when combineSource or combineTitle is set, remove it from the list and
 * pass it to CombineDrawNoteAudioService with a fresh output path. State is shared through the
 * status, recorder and path list of the parent handler.
 */
package recorder.handler;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.NotificationReceiver;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.service.CombineDrawNoteAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;

import common.log.Logger;
import app.data.AudioUploadTask;
import app.recorder.manager.RecorderManager;
import app.recorder.media.AudioFileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AudioRecordingHandler extends RecorderHandler {
    /**
     * Set only by pauseRecording and stopRecording. While it is still null, string joining turns
     * the upload key into "null_audioUrl".
     */
    public String audioFileName;
    public String combineSource;
    public String combineTitle;

    public AudioRecordingHandler(RecorderService service) {
        super(service);
    }

    /**
     * Setting either value to non-null switches both upload methods to the combine branch. The
     * segment is uploaded as it is only when both are null.
     */
    public void setCombineSource(String combineSource, String combineTitle) {
        this.combineSource = combineSource;
        this.combineTitle = combineTitle;
    }

    @Override
    public void pauseRecording(String noteId) {
        this.audioFileName = noteId;

        // A second pause is ignored only if the first one set PAUSE. That happens only when a
        // recorder exists; without one, status is left as it was, but the time reset and the
        // broadcast still run on every call.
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

            // FLAG_UPDATE_CURRENT makes the system replace the extras of an existing matching
            // PendingIntent with these, so it now carries this.noteId (the field, not the
            // argument). The returned object is discarded.
            Intent intentState = new Intent(service, NotificationReceiver.class);
            intentState.putExtra("noteId",this.noteId);
            intentState.setAction("com.elnoren.lubo.is_recording");
            PendingIntent.getBroadcast(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID, intentState
                    , PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void finishRecording() {
        Logger.info("SyncDrawboardAudioHandlerImpl", "handlePauseAudioFile starting", this.noteId);

        if (audioPaths != null && uploader != null && audioPaths.size() > 0) {
            AudioUploadTask audioUploadTask = new AudioUploadTask(service);

            if (combineSource == null && combineTitle == null) {
                //不需要合成
                audioUploadTask.upload(noteId, audioFileName + "_audioUrl", audioPaths.get(audioPaths.size() - 1), true,false, 0);

                UploadService.start(service, noteId);
                audioUploadTask.start(noteId);

            } else {
                //需要合成
                List<String> list = new ArrayList<>();


                //移除最后一个对象，添加到给list
                String audioFilePath = audioPaths.get(audioPaths.size() - 1);
                // Removing the segment shrinks audioPaths, so a later call picks the segment
                // before it. For example, with three segments this call takes the third and leaves
                // two.
                audioPaths.remove(audioPaths.size() - 1);
                list.add(audioFilePath);

                //生成合并文件路径
                String title = "task_" + UUID.randomUUID().toString().replaceAll("-", "");
                // The name joins noteId, the remaining segment count and a random number from 0 up
                // to 100000. For example, note "n1" with two segments left gives "n12" followed by
                // the random digits, so repeated calls are unlikely to reuse a name.
                String fullPath = AudioFileUtil.getFilePath(this.noteId + "" + audioPaths.size() + new SimpleDateFormat("").format(new Date()) + Math.random() * 100000, "");

                // The same fullPath is given to the upload entry and to the combine job, so both
                // refer to one file.
                audioUploadTask.upload(this.noteId, audioFileName + "_audioUrl", fullPath, true,false, 0);

                //启动合并
                CombineDrawNoteAudioService.start(service, new ArrayList<>(list)
                        , combineTitle, combineSource, fullPath, noteId, title, true);
            }
        }

        // Runs whether or not anything was uploaded, so the service stops even when there are no
        // segments.
        status = RecorderService.Status.STATUS_STOP;
        service.stopSelf();
    }

    @Override
    public void uploadPausedAudio() {
        Logger.info("SyncDrawboardAudioHandlerImpl", "handlePauseAudioFile starting", noteId);

        if (audioPaths != null && uploader != null && audioPaths.size() > 0) {
            AudioUploadTask audioUploadTask = new AudioUploadTask(service);

            // Unlike finishRecording, the direct branch leaves audioPaths intact and uploads
            // through uploader, using audioFileName as the name.
            if (combineSource == null && combineTitle == null) {//不需要合成
                audioUploadTask.start(noteId);

                uploader.upload(audioPaths.get(audioPaths.size() - 1), audioFileName);

            } else {//需要合成
                List<String> list = new ArrayList<>();
                String audioFilePath = audioPaths.get(audioPaths.size() - 1);
                audioPaths.remove(audioPaths.size() - 1);
                list.add(audioFilePath);

                String title = "task_" + UUID.randomUUID().toString().replaceAll("-", "");
                String fullPath = AudioFileUtil.getFilePath(noteId + "" + audioPaths.size() + new SimpleDateFormat("").format(new Date()) + Math.random() * 100000, "");

                audioUploadTask.upload(noteId, audioFileName + "_audioUrl", fullPath, true,false, 0);

                // The last argument is true only if the status is already STOP, whereas
                // finishRecording always passes true. This method does not stop the service.
                CombineDrawNoteAudioService.start(service, new ArrayList<>(list)
                        , combineTitle, combineSource, fullPath, this.noteId, title, status == RecorderService.Status.STATUS_STOP);
            }
        }
    }

    @Override
    public void stopRecording(String noteId) {
        this.audioFileName = noteId;

        // Must be checked before status is set to STOP below, since that assignment would hide
        // that the session was paused.
        if (status == RecorderService.Status.STATUS_PAUSE) {
            UploadService.start(service, this.noteId);
        }

        status = RecorderService.Status.STATUS_STOP;

        if (recorder != null) {
            recorder.stop();
            // Clearing recorder makes later pause calls skip recorder.stop() and leave status
            // unchanged.
            recorder = null;
        }

        RecorderManager.getInstance().stopRecorder(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID);
        reset();
    }
}
