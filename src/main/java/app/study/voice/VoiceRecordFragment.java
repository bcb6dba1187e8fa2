/*
 * Builds its buttons in code and drives the shared RecordingManager. The record button starts or
 * stops it, and the cancel button cancels it. Because the fragment registers itself as the
 * manager's listener, the manager's reports come back here to update the button text and time
 * view. Those reports are relayed to the RecordListener. setEditMode and setRecordListener must be
 * called before the view is created, because onCreateView reads editMode and onViewCreated reads
 * the listener.
 */
package app.study.voice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;

import app.common.util.ToastUtils;
import app.main.media.recorder.RecordingManager;

/**
 * The voice panel of an editor: records with the app's RecordingManager under the screen's
 * "record_uuid" and hands the uploaded voice attachment to the screen's RecordListener.
 */
public class VoiceRecordFragment extends Fragment implements RecordingManager.RecordingListener {
    /**
     * May stay null; every relay checks it first.
     */
    private RecordListener recordListener;
    /**
     * Read only when the view is built, so a later change has no effect until the view is
     * recreated.
     */
    private boolean editMode;
    private TextView timeView;
    private Button recordButton;

    /** Told of each step of the panel and its recording. */
    public interface RecordListener {
        void onShowVoicePanel();

        void onSwitchToKeyboard();

        void onClosePanel();

        void onRecording();

        void onRecordReady();

        void onRecordReset();

        void onRecordPaused();

        void onRecordResumed();

        void onRecordFinished(boolean fromClick);

        void onCancelRecord();

        void onRecordComplete(Attachment attachment);
    }

    /** In edit mode the panel offers a way back to the keyboard. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        timeView = new TextView(getContext());
        recordButton = new Button(getContext());
        recordButton.setText("开始录音");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecord();
            }
        });
        Button cancelButton = new Button(getContext());
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInstance may be null before any recording initialised it. onCancelRecord is
                // sent even then.
                RecordingManager manager = RecordingManager.getInstance();
                if (manager != null) {
                    manager.cancel();
                }
                if (recordListener != null) {
                    recordListener.onCancelRecord();
                }
            }
        });
        layout.addView(timeView);
        layout.addView(recordButton);
        layout.addView(cancelButton);
        // The keyboard button exists only when edit mode was set before the view was built.
        if (editMode) {
            Button keyboardButton = new Button(getContext());
            keyboardButton.setText("键盘");
            keyboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recordListener != null) {
                        recordListener.onSwitchToKeyboard();
                    }
                }
            });
            layout.addView(keyboardButton);
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view reports ready first, then shown.
        if (recordListener != null) {
            recordListener.onRecordReady();
            recordListener.onShowVoicePanel();
        }
    }

    private void toggleRecord() {
        // No arguments means a null uuid.
        String uuid = getArguments() == null ? null : getArguments().getString("record_uuid");
        // A tap does nothing while isBusy reports true for this context and uuid.
        if (RecordingManager.isBusy(getContext(), uuid)) {
            return;
        }
        // The manager is created on the first tap that needs it.
        if (RecordingManager.getInstance() == null) {
            RecordingManager.init(getContext());
        }
        RecordingManager manager = RecordingManager.getInstance();
        // Every tap claims the manager for this uuid and this fragment, so its reports come here
        // rather than to an earlier listener.
        RecordingManager.setCurrentUuid(uuid);
        manager.setListener(this);
        // One button toggles: a tap while recording stops it, and any other tap starts a new
        // recording.
        if (manager.isRecording()) {
            manager.stop();
        } else {
            manager.startRecord(0);
        }
    }

    @Override
    public void onRecordPrepared() {
    }

    @Override
    public void onRecordStarted() {
        // The label changes only when the manager confirms the start, not on the tap itself.
        recordButton.setText("结束录音");
        if (recordListener != null) {
            recordListener.onRecording();
        }
    }

    @Override
    public void onRecordPaused() {
        if (recordListener != null) {
            recordListener.onRecordPaused();
        }
    }

    @Override
    public void onRecordResumed() {
        if (recordListener != null) {
            recordListener.onRecordResumed();
        }
    }

    @Override
    public void onRecordStopped() {
        recordButton.setText("开始录音");
        if (recordListener != null) {
            recordListener.onRecordFinished(false);
        }
    }

    @Override
    public void onRecordCanceled() {
        if (recordListener != null) {
            recordListener.onRecordReset();
        }
    }

    @Override
    public void onRecordError() {
        // An error shows a toast, then is handled exactly like a cancel.
        ToastUtils.show(getContext(), "录音失败");
        onRecordCanceled();
    }

    @Override
    public void onRecordTimeChanged(long time) {
        // Whole units of time/1000 followed by a quote mark, e.g. 65400 shows 65".
        timeView.setText(time / 1000 + "\"");
    }

    @Override
    public void onUploadStarted() {
    }

    @Override
    public void onUploadCanceled() {
    }

    @Override
    public void onUploadFailed() {
        // A failed upload shows a toast and the RecordListener is not told.
        ToastUtils.show(getContext(), "录音上传失败");
    }

    @Override
    public void onUploadSuccess(Attachment attachment) {
        // The uploaded attachment is the panel's end result and is handed on unchanged.
        if (recordListener != null) {
            recordListener.onRecordComplete(attachment);
        }
    }
}
