/*
 * Popup menu built from a list of strings. init sets the activity and the values and must come
 * first; showAtAnchor builds a new window with one tappable row per value and drops it below the
 * anchor. A tap hands that row's string to the listener without closing the menu, so the caller
 * closes it with dismiss.
 */
package core.support.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A popup menu of text items at an anchor view; the item tapped goes to the listener.
 */
public class PopupListMenu {

    public interface OnItemClickListener {
        void onItemClick(String value);
    }

    private Activity activity;
    private List<String> values;
    private OnItemClickListener listener;
    /**
     * Only the most recently shown window is kept, so dismiss closes that one alone.
     */
    private PopupWindow window;

    public void init(Activity activity, List<String> values) {
        this.activity = activity;
        this.values = values;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the menu below the anchor, placed by gravity. */
    public void showAtAnchor(View anchor, int gravity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The rows are rebuilt on every show, so changes made to the values list after init appear
        // the next time the menu opens.
        for (final String value : values) {
            TextView item = new TextView(activity);
            item.setText(value);
            item.setPadding(32, 24, 32, 24);
            item.setOnClickListener(v -> {
                // The listener is read at tap time; with none set, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(value);
                }
            });
            layout.addView(item);
        }
        // Focusable, so the popup takes key events, and a touch outside it closes it.
        window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The gravity decides how the popup lines up with the anchor's edges; both offsets are
        // zero.
        window.showAsDropDown(anchor, 0, 0, gravity);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}
