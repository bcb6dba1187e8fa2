/*
 * Builds a popup of eleven text items, each index mapped to one method of ActionMenuCallback; a
 * tap closes the popup and then calls that method on the current callback.
 */
package app.main.common.menu;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A menu of named actions.
 */
public class ActionMenu {

    /** Hears the action picked, by its name. */
    public interface Listener {
        void onItemClick(String name);
    }

    /** The note actions of the more menu. */
    public interface ActionMenuCallback {
        void sort();

        void onCopy();

        void onSetTop();

        void onShare();

        void onReport();

        void onMove();

        void onDelete();

        void onRefresh();

        void onCollect();

        void onForward();

        void onEdit();
    }

    /**
     * Read when an item is tapped, not when the popup is made, so setCallback may be called after
     * createPopup.
     */
    private ActionMenuCallback callback;

    public void setCallback(ActionMenuCallback callback) {
        this.callback = callback;
    }

    /** A popup listing the actions; a tap runs the action and closes it. */
    public PopupWindow createPopup(Activity activity) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // The last argument makes the popup focusable, so it takes input focus while open.
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The label order must match the switch in run(): index 0 calls sort, 6 calls onDelete and
        // 10 calls onEdit.
        String[] names = {"排序", "复制", "置顶", "分享", "举报", "移动", "删除", "刷新", "收藏", "转发", "编辑"};
        for (int i = 0; i < names.length; i++) {
            // Copied to a final local so that each click listener captures its own index.
            final int action = i;
            TextView item = new TextView(activity);
            item.setText(names[i]);
            item.setPadding(40, 24, 40, 24);
            item.setOnClickListener(v -> {
                // The popup is dismissed before the action runs, so an action that opens another
                // window does so with the popup already gone.
                window.dismiss();
                run(action);
            });
            list.addView(item);
        }
        return window;
    }

    private void run(int action) {
        // Without a callback, a tap only closes the popup.
        if (callback == null) {
            return;
        }
        switch (action) {
            case 0: callback.sort(); break;
            case 1: callback.onCopy(); break;
            case 2: callback.onSetTop(); break;
            case 3: callback.onShare(); break;
            case 4: callback.onReport(); break;
            case 5: callback.onMove(); break;
            case 6: callback.onDelete(); break;
            case 7: callback.onRefresh(); break;
            case 8: callback.onCollect(); break;
            case 9: callback.onForward(); break;
            // The default branch takes index 10 and any index past the labels.
            default: callback.onEdit(); break;
        }
    }
}
