package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Button;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;

import java.util.UUID;

/**
 * Records a voice note: the button starts the recording through the recorder service and then
 * finishes it, and the screen hands the note's id ("noteId") back.
 */
public class RecorderEditorActivity extends Activity {
    /** The id of the notification that tells a recording runs. */
    public static final int RECORD_NOTIFICATION_ID = 1001;

    private RecorderService service;
    private String noteId;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RecorderService.RecorderBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteId = getIntent().getStringExtra("noteId");
        if (noteId == null) {
            noteId = "voice_" + UUID.randomUUID().toString().replaceAll("-", "");
        }
        final Button recordButton = new Button(this);
        recordButton.setId(R.id.record_btn);
        recordButton.setText(R.string.recorder_start);
        setContentView(recordButton);
        bindService(new Intent(this, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
        recordButton.setOnClickListener(v -> {
            if (service == null) {
                return;
            }
            if (service.getStatus() == RecorderService.Status.STATUS_START) {
                service.finishRecording(noteId);
                setResult(RESULT_OK, new Intent().putExtra("noteId", noteId));
                finish();
            } else {
                service.startRecording(noteId);
                recordButton.setText(R.string.recorder_finish);
            }
        });
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
