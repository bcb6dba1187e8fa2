/*
 * Builds a three-view layout in code and drives the shared RecordingManager. The record button
 * starts or pauses a recording under the intent's record_uuid, and the finish button stops it. The
 * manager reports back through the RecordingListener callbacks, which relabel and enable the
 * buttons. When the upload succeeds, those callbacks return the result and close the page. Upload
 * success, failure, cancel and the final destroy each release that uuid in the manager.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.ThirdCloudData;

import java.io.File;

import app.main.media.recorder.RecordingManager;

/**
 * The record page: records a voice, shows how long it runs and, once finished and uploaded, hands
 * it back as an attachment ("attachment"), or for "from" 1 as cloud data ("resultData").
 */
public class AudioRecordActivity extends Activity implements RecordingManager.RecordingListener {
    public TextView timeView;
    public Button recordButton;
    public Button finishButton;
    public int from;
    public String recordUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // from defaults to 0, which returns an attachment; only 1 switches onUploadSuccess to
        // cloud data.
        from = getIntent().getIntExtra("from", 0);
        recordUuid = getIntent().getStringExtra("record_uuid");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        timeView = new TextView(this);
        timeView.setText(formatSeconds(0));
        recordButton = new Button(this);
        recordButton.setText("录音");
        recordButton.setOnClickListener(v -> toggleRecord());
        finishButton = new Button(this);
        finishButton.setText("完成");
        // Stays disabled until onRecordStarted, so stop cannot be pressed before a recording has
        // begun.
        finishButton.setEnabled(false);
        finishButton.setOnClickListener(v -> RecordingManager.getInstance().stop());
        root.addView(timeView);
        root.addView(recordButton);
        root.addView(finishButton);
        setContentView(root);
    }

    private void toggleRecord() {
        // Every tap is ignored while isBusy reports true for this page's uuid.
        if (RecordingManager.isBusy(this, recordUuid)) {
            return;
        }
        // The manager is created on the first tap and reused after that.
        if (RecordingManager.getInstance() == null) {
            RecordingManager.init(this);
        }
        RecordingManager manager = RecordingManager.getInstance();
        if (manager.isRecording()) {
            manager.pause();
        } else {
            // The uuid and listener are set before startRecord so that callbacks from this start
            // reach this activity.
            RecordingManager.setCurrentUuid(recordUuid);
            manager.setListener(this);
            manager.startRecord(0);
        }
    }

    @Override
    public void onRecordStarted() {
        recordButton.setText("暂停");
        finishButton.setEnabled(true);
    }

    @Override
    public void onRecordPaused() {
        recordButton.setText("继续");
    }

    @Override
    public void onRecordResumed() {
        recordButton.setText("暂停");
    }

    @Override
    public void onRecordTimeChanged(long time) {
        // time is in milliseconds and is cut to whole seconds: 125400 becomes 125, shown as 02:05.
        timeView.setText(formatSeconds(time / 1000));
    }

    @Override
    public void onUploadStarted() {
        // Both buttons are locked while uploading; onUploadFailed re-enables only the record
        // button.
        recordButton.setEnabled(false);
        finishButton.setEnabled(false);
    }

    @Override
    public void onUploadSuccess(Attachment attachment) {
        Intent data = new Intent();
        if (from == 1) {
            // size is the file's length in bytes, or 0 if the file is gone, as File.length gives.
            // duration is the record time in whole seconds, or 0 when no manager exists. The HTML
            // carries objectId2 as the audio's data-objectid.
            long size = new File(attachment.getAtt_voice().getLocal_Path()).length();
            long duration = RecordingManager.getInstance() == null ? 0 : RecordingManager.getInstance().getRecordTime() / 1000;
            String html = "<audio data-objectid=\"" + attachment.getAtt_voice().getObjectId2() + "\"></audio>";
            data.putExtra("resultData", new ThirdCloudData(html, size, duration));
        } else {
            data.putExtra("attachment", attachment);
        }
        RecordingManager.release(recordUuid);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onUploadFailed() {
        RecordingManager.release(recordUuid);
        // Restores the record button so the user can try again; the finish button stays disabled
        // until the next onRecordStarted.
        recordButton.setEnabled(true);
        recordButton.setText("录音");
    }

    @Override
    public void onUploadCanceled() {
        // Only releases the uuid; the buttons keep the state onUploadStarted left them in.
        RecordingManager.release(recordUuid);
    }

    @Override
    public void onRecordError() {
        // Only the label resets; finishButton keeps its enabled state.
        recordButton.setText("录音");
    }

    @Override
    public void onRecordPrepared() {
    }

    @Override
    public void onRecordStopped() {
    }

    @Override
    public void onRecordCanceled() {
    }

    private static String formatSeconds(long seconds) {
        // Minutes are not wrapped into hours: 3725 seconds prints as 62:05.
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDestroy() {
        // Releases only when the page is really going away, not on a rotation or other
        // configuration change.
        if (isFinishing() && !isChangingConfigurations()) {
            RecordingManager.release(recordUuid);
        }
        super.onDestroy();
    }
}
