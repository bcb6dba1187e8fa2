/*
 * A bottom PopupWindow built in code, with an optional title and three buttons. Each button
 * dismisses the popup and then reports its choice to the Callback. Every dismissal, by a button or
 * otherwise, also reports onDismiss.
 */
package app.note.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Asks at the bottom of the screen what becomes of an unsaved note: save it, discard it, or go on
 * editing (cancel).
 */
public class NoteSaveDialog extends PopupWindow {
    private final TextView titleView;
    private final Button saveButton;
    private Callback callback;

    public NoteSaveDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(activity);
        root.addView(titleView);
        saveButton = addButton(root, "保存");
        Button discardButton = addButton(root, "不保存");
        Button cancelButton = addButton(root, "取消");
        saveButton.setOnClickListener(v -> choose(0));
        discardButton.setOnClickListener(v -> choose(1));
        cancelButton.setOnClickListener(v -> choose(2));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being focusable lets the popup take key events, so the back key dismisses it; that
        // reports onDismiss alone.
        setFocusable(true);
        setOnDismissListener(() -> {
            if (callback != null) {
                callback.onDismiss();
            }
        });
    }

    private static Button addButton(LinearLayout root, String text) {
        Button button = new Button(root.getContext());
        button.setText(text);
        root.addView(button);
        return button;
    }

    /** which: 0 save, 1 discard, 2 cancel. */
    private void choose(int which) {
        // Read before dismiss, so a callback changed while dismissing doesn't change who gets the
        // choice; without a callback the popup just closes.
        Callback target = callback;
        dismiss();
        if (target == null) {
            return;
        }
        if (which == 0) {
            target.onSave();
        } else if (which == 1) {
            target.onDiscard();
        } else {
            // Any value other than 0 and 1 counts as cancel.
            target.onCancel();
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // A null or empty title hides the title row, so the buttons start at the top.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the save button's text and colour can be changed; the other two buttons keep their
     * fixed labels.
     */
    public void setSaveText(String text) {
        saveButton.setText(text);
    }

    /** The colour of the save button's text. */
    public void setButtonColor(int color) {
        saveButton.setTextColor(color);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onCancel();

        void onDiscard();

        void onSave();

        void onDismiss();
    }
}
