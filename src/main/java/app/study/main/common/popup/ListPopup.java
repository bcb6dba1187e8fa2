/*
 * Builds a bottom popup of centred text rows. setItems must run before show or dismiss, since it
 * creates the window. The selected flag tells a row tap apart from any other way of closing, so
 * onDismiss reports a cancel only when no row was tapped since the last show.
 */
package app.study.main.common.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A menu of text items at the bottom of the screen; the listener hears the chosen item's text,
 * or a cancel when it closes without a choice.
 */
public class ListPopup {
    private PopupWindow popup;
    private OnItemSelectedListener listener;
    private boolean selected;

    public interface OnItemSelectedListener {
        void onItemSelected(String result);

        void onCancel();
    }

    public void setItems(Context context, List<String> items) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        for (final String item : items) {
            TextView view = new TextView(context);
            view.setText(item);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 30, 0, 30);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss, so the dismiss listener does not also report a cancel.
                    selected = true;
                    popup.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
            layout.addView(view);
        }
        // Focusable, so back presses and outside touches reach it. The transparent background lets
        // those close it, which counts as a cancel.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!selected && listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void show(View anchor) {
        // Reset on each show, so a tap from an earlier showing cannot hide a later cancel.
        selected = false;
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A dismiss from code without a tap is also reported as a cancel.
     */
    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
