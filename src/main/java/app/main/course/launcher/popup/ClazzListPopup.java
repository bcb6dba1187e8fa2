/*
 * Each show builds a new vertical layout with two buttons and drops it down under the anchor. Each
 * button first closes the popup and then calls its own method on the listener, if one is set.
 */
package app.main.course.launcher.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Asks how to end a class with a live stream: end directly, or end and keep the replay.
 */
public class ClazzListPopup {
    private final Context context;
    private OnClazzLoadListener listener;

    public ClazzListPopup(Context context) {
        this.context = context;
    }

    public void show(View anchor) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The final true makes the window focusable, so it takes input while it is shown.
        final PopupWindow window = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        Button end = new Button(context);
        end.setText("直接结束");
        // Dismissing first closes the popup before the listener runs. The listener is read at
        // click time, so one set after show is still called.
        end.setOnClickListener(v -> {
            window.dismiss();
            if (listener != null) {
                listener.onEndDirectly();
            }
        });
        Button save = new Button(context);
        save.setText("结束并保存回放");
        save.setOnClickListener(v -> {
            window.dismiss();
            if (listener != null) {
                listener.onEndAndSave();
            }
        });
        layout.addView(end);
        layout.addView(save);
        window.showAsDropDown(anchor);
    }

    public void setOnClazzLoadListener(OnClazzLoadListener listener) {
        this.listener = listener;
    }

    public interface OnClazzLoadListener {
        void onEndDirectly();

        void onEndAndSave();
    }
}
