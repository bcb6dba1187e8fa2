/*
 * Builds a bare panel view, a LinearLayout holding one placeholder TextView, and passes a click
 * anywhere on that layout to the UploadCallback the host set. The callback interface also declares
 * recording, playback and attachment events for the host to implement, but this fragment only
 * calls onPanelTouched. The callback may be set before or after the view is made, because the
 * click listener reads the field when the click happens.
 */
package app.chat.input;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;

import java.io.File;

import app.core.lib.base.BaseFragment;

/**
 * The emoji panel of the chat input. A touch on it is told to the upload callback, which also
 * hears of the recordings made from the panel.
 */
public class SmileyPanelFragment extends BaseFragment {
    /**
     * Stays null until setUploadCallback is called. Clicks made before that, or after it is set
     * back to null, are dropped by the null check in the click listener.
     */
    private UploadCallback uploadCallback;

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in code with no layout resource. Both views take the inflater's
        // context, so they follow the host activity's theme.
        LinearLayout layout = new LinearLayout(inflater.getContext());
        TextView hint = new TextView(inflater.getContext());
        hint.setText("[smile]");
        layout.addView(hint);
        // The listener sits on the layout, not on the hint. The hint TextView has no click
        // listener of its own, so a tap on it reaches the layout too, and a tap anywhere on the
        // panel counts.
        layout.setOnClickListener(v -> {
            if (uploadCallback != null) {
                uploadCallback.onPanelTouched();
            }
        });
        return layout;
    }

    /** Told of the panel's recordings and playbacks. */
    public interface UploadCallback {
        void onRecordComplete(int timeLength, File attachmentPath, String attachmentType, long fileSize);

        void onAttachmentSelected(Attachment attachmentType, String path);

        void onRecordViewShown(boolean visible);

        void onPlayStateChanged(boolean visible);

        void onRecordStart();

        void onRecordPause();

        void onRecordResume();

        void onPlayStart();

        void onPanelTouched();

        void onPlayStop();

        void onRecordCancel();

        void onRecordFailed();
    }
}
