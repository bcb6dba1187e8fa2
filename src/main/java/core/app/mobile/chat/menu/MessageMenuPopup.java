/*
 * Thin wrapper over ChatPopupWindow for the menu shown on a chat message's text. build runs the
 * base class's prepare step, and showAt hands the anchor view and the received flag to showAtView.
 */
package core.app.mobile.chat.menu;

import android.content.Context;
import android.view.View;

import app.study.mobile.chat.widget.ChatPopupWindow;

/**
 * The menu of a chat message's text.
 */
public class MessageMenuPopup extends ChatPopupWindow {

    public MessageMenuPopup(Context context) {
        super(context);
    }

    /** Gets the menu ready to show. */
    public void build() {
        prepare();
    }

    public void showAt(View view, boolean received) {
        showAtView(view, received);
    }
}
