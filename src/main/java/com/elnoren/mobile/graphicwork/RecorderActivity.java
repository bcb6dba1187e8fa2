/*
 * Shows a single button that toggles recording. The first tap starts a MediaRecorder writing AAC
 * into the external cache; the next tap stops it, measures the length and finishes with RESULT_OK.
 * A non-null recorder is the only sign that a recording is running, so start, stop and release all
 * keep that field in step. onDestroy releases the recorder if the screen closes mid-recording.
 */
package com.elnoren.mobile.graphicwork;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import java.io.File;

import app.common.util.ToastUtils;

/**
 * Records a voice to a local file; stopping hands it back in the "args" bundle under "recorder"
 * (an UploadRecorderInfo).
 */
public class RecorderActivity extends Activity {
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button = new Button(this);
        button.setText("录音");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recorder is null both before the first tap and after a failed start, so a tap
                // after a failure tries again.
                if (recorder == null) {
                    start();
                } else {
                    stop();
                }
            }
        });
        setContentView(button);
    }

    private void start() {
        // The current time in the name gives each recording its own file.
        file = new File(getExternalCacheDir(), "record_" + System.currentTimeMillis() + ".aac");
        try {
            recorder = new MediaRecorder();
            // MediaRecorder must get its source, then output format, encoder and file, and be
            // prepared before start; a different order makes setup throw.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Taken only after start succeeds, so setup time is not counted in the length.
            startTime = SystemClock.elapsedRealtime();
            button.setText("完成");
        } catch (Exception e) {
            e.printStackTrace();
            release();
            ToastUtils.show(this, "录音失败");
        }
    }

    private void stop() {
        try {
            // stop throws a RuntimeException if called too soon after start. The exception is
            // logged, and the file is still handed back.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        release();
        UploadRecorderInfo info = new UploadRecorderInfo();
        info.setAudioPath(file.getAbsolutePath());
        // Counts whole seconds, truncated: 2.9 s of recording gives 2, and anything under one
        // second gives 0.
        info.setAudioLegth((int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
        Bundle args = new Bundle();
        args.putSerializable("recorder", info);
        // The caller takes the "args" bundle from the result intent and then "recorder" from it.
        setResult(RESULT_OK, new Intent().putExtra("args", args));
        finish();
    }

    /**
     * Can be called repeatedly; after the first call recorder is null and later calls do nothing.
     */
    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
