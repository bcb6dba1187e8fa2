/*
 * Builds a full-screen popup afresh on each show, one text row per TaskItem inside a scroll view,
 * dropped down below the anchor. Rows of type ITEM_TASK get their icon and a click handler; every
 * other type is drawn as a gray label that ignores taps. The listener is read when events happen,
 * so it may be set or replaced before or after show.
 */
package app.main.mobile.task;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.fanya.model.TaskItem;

import java.util.List;

/**
 * The menu of tasks that a teacher can publish to a class: section labels and tasks, each task
 * with its icon. A tapped task closes the menu and goes to the listener.
 */
public class MissionMenu {

    public interface Listener {
        void onItemClick(TaskItem taskItem);

        void onDismiss();

        void onLoadTasks();
    }

    private Listener listener;
    private PopupWindow popupWindow;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, List<TaskItem> items, View anchor) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (final TaskItem item : items) {
            TextView row = new TextView(activity);
            row.setText(item.getTitle());
            row.setPadding(32, 24, 32, 24);
            // Types are compared by ordinal, so an item's type must hold the enum's position.
            if (item.getType() == TaskItem.ItemType.ITEM_TASK.ordinal()) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                row.setCompoundDrawablePadding(24);
                row.setOnClickListener(v -> {
                    // Dismissing first fires the popup's dismiss listener, so the listener's
                    // onDismiss runs before its onItemClick.
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                });
            } else {
                row.setTextColor(Color.GRAY);
            }
            content.addView(row);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        // The last argument makes the window focusable, so the back key closes it; the background
        // is set before showing.
        popupWindow = new PopupWindow(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}
