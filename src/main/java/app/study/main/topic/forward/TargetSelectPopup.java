/*
 * Builds the target menu as a vertical list of plain text rows in a focusable, full-width popup.
 * Fixed rows for notebook and group come first, then one row for each latest target that
 * MessageForwarder loads for the signed-in account. Each row's click goes to the listener held at
 * click time, so setListener may be called before or after createPopup.
 */
package app.study.main.topic.forward;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.study.account.AccountManager;

import app.topic.editor.MessageForwarder;

/**
 * The menu under the topic editor's title that changes where the topic goes: a notebook, another
 * group, or one of the user's latest targets.
 */
public class TargetSelectPopup {
    private Listener listener;

    public interface Listener {
        void onNoteBook();

        void onGroup();

        void onHistory(ForwardHistory forwardHistory);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopup(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The fixed labels are the Chinese words for notebook and group.
        addItem(layout, "笔记本", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoteBook();
                }
            }
        });
        addItem(layout, "小组", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroup();
                }
            }
        });
        // The targets are read once for each createPopup, so a popup shows them as they were when
        // it was built.
        for (final ForwardHistory history : new MessageForwarder().load(activity, AccountManager.getInstance().getAccount())) {
            // A target with no name is shown by its id.
            addItem(layout, history.getName() != null ? history.getName() : history.getId(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHistory(history);
                    }
                }
            });
        }
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // shown.
        return new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private static void addItem(LinearLayout layout, String text, View.OnClickListener listener) {
        TextView item = new TextView(layout.getContext());
        item.setText(text);
        // Padding is in pixels, not dp.
        item.setPadding(40, 30, 40, 30);
        item.setOnClickListener(listener);
        layout.addView(item);
    }
}
