/*
 * Owns a popup built in code: a status line and one action line whose meaning follows the failed
 * flag. showStart opens it centred on the anchor. updateProgress, showSuccess and showFailure
 * rewrite the texts, and the action becomes cancel or retry. The listener decides what cancel and
 * retry do; the popup only reports the tap.
 */
package app.study.main.cloud;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows how a file upload goes: its progress, then success or failure; while it runs it can be
 * cancelled, after a failure retried.
 */
public class UploadProgressPopup {
    private final View anchor;
    private final TextView statusView;
    private final TextView actionView;
    private final PopupWindow popup;
    private Listener listener;
    /**
     * Set by showFailure and cleared by showStart; chooses what a tap on the action means.
     */
    private boolean failed;

    public interface Listener {
        void onCancel();

        void onRetry();
    }

    public UploadProgressPopup(Activity activity, View anchor) {
        this.anchor = anchor;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(40, 40, 40, 40);
        statusView = new TextView(activity);
        actionView = new TextView(activity);
        actionView.setPadding(0, 30, 0, 0);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // On retry the popup stays open, so the caller's showStart can reuse it.
                if (failed) {
                    listener.onRetry();
                } else {
                    listener.onCancel();
                    dismiss();
                }
            }
        });
        layout.addView(statusView);
        layout.addView(actionView);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showStart() {
        failed = false;
        statusView.setText("正在上传…");
        actionView.setText("取消");
        // Avoids showing twice when a retry calls showStart on a popup that is already open.
        if (!popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void updateProgress(int progress, int max) {
        // Integer percent: 3 of 8 gives 300 / 8 = 37. A max of 0 or less shows 0 instead of
        // dividing by zero.
        statusView.setText("正在上传 " + (max > 0 ? progress * 100 / max : 0) + "%");
    }

    public void showSuccess() {
        statusView.setText("上传成功");
        actionView.setText("");
    }

    public void showFailure() {
        failed = true;
        statusView.setText("上传失败");
        actionView.setText("重试");
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
