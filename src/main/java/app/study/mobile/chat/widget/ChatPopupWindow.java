/*
 * A focusable popup whose content is inflated from a layout holding the llItems row. Callers add
 * items, call prepare so the content has a measured size, then showAtView, which uses that size to
 * place the menu above the message.
 */
package app.study.mobile.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The menu of a chat message: a row of items (added by their string ids) shown over the message.
 */
public class ChatPopupWindow extends PopupWindow {
    private final Context context;
    private final LinearLayout items;

    public ChatPopupWindow(Context context) {
        // The final true makes the popup focusable, so a tap outside or back dismisses it.
        super(LayoutInflater.from(context).inflate(R.layout.popup_chat_message_menu, null),
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.items = (LinearLayout) getContentView().findViewById(R.id.llItems);
    }

    public void addItem(int textId, final View.OnClickListener listener) {
        TextView item = new TextView(context);
        item.setText(textId);
        item.setPadding(24, 16, 24, 16);
        // The menu is dismissed before the item's action runs, so the action may open another
        // window.
        item.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
        items.addView(item);
    }

    /** Measures the items, so that the menu can be placed. */
    public void prepare() {
        // Without this, the measured width and height are 0 and showAtView would place the menu
        // over the message instead of above it.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /** Shows the menu above the view; a received message's menu at its left, a sent one's at its right. */
    public void showAtView(View view, boolean received) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // For example, a view at x 100 with width 300 and a menu 120 wide gives x 100 when
        // received and 100 + 300 - 120 = 280 when sent. The y is the view's top minus the menu
        // height, e.g. 500 - 80 = 420.
        int x = received ? location[0] : location[0] + view.getWidth() - getContentView().getMeasuredWidth();
        showAtLocation(view, Gravity.NO_GRAVITY, x, location[1] - getContentView().getMeasuredHeight());
    }
}
