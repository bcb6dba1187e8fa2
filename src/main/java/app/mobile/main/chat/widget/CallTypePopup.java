/*
 * A popup with two text rows, one for voice and one for video. A tap first dismisses the popup and
 * then calls the matching listener method, if a listener is set.
 */
package app.mobile.main.chat.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Asks whether to call by voice or by video.
 */
public class CallTypePopup extends PopupWindow {
    private OnCallTypeListener listener;

    public CallTypePopup(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView voice = new TextView(context);
        voice.setText("语音通话");
        voice.setOnClickListener(v -> {
            dismiss();
            // The listener may be unset; a tap then only closes the popup.
            if (listener != null) {
                listener.onVoiceCall();
            }
        });
        TextView video = new TextView(context);
        video.setText("视频通话");
        video.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onVideoCall();
            }
        });
        layout.addView(voice);
        layout.addView(video);
        setContentView(layout);
        setOutsideTouchable(true);
    }

    public void setOnCallTypeListener(OnCallTypeListener listener) {
        this.listener = listener;
    }

    /**
     * One method for each row. Neither is called when the popup closes some other way.
     */
    public interface OnCallTypeListener {
        void onVoiceCall();

        void onVideoCall();
    }
}
