/*
 * Bottom-sheet PopupWindow built from popup_note_action. Its title row acts as the tertiary
 * action, followed by primary, secondary and cancel rows. Every row first dismisses the sheet and
 * then calls the matching ActionListener method, if one is set. Primary and secondary rows hide
 * themselves when given no text, but the title row always stays visible.
 */
package app.note.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A sheet at the bottom of the screen: a first action shown as its title (tertiary, such as
 * abandon), up to two more actions and cancel; an action without text is not shown.
 */
public class ActionPopup extends PopupWindow {
    private final TextView titleView;
    private final TextView primaryView;
    private final TextView secondaryView;
    private ActionListener listener;

    /** Told which action was chosen. */
    public interface ActionListener {
        void onPrimary();

        void onSecondary();

        void onTertiary();

        void onCancel();
    }

    public ActionPopup(Context context) {
        // Full width, height fitted to content; focusable so the popup takes key input such as
        // back.
        super(LayoutInflater.from(context).inflate(R.layout.popup_note_action, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Gives a transparent background; a PopupWindow needs a background drawable to close on
        // outside taps on older Android.
        setBackgroundDrawable(new ColorDrawable(0));
        View view = getContentView();
        titleView = view.findViewById(R.id.tv_action_title);
        primaryView = view.findViewById(R.id.tv_action_primary);
        secondaryView = view.findViewById(R.id.tv_action_secondary);
        // The sheet is dismissed before the listener runs, so a listener may show another popup.
        // Without a listener a tap only closes the sheet.
        titleView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTertiary();
            }
        });
        primaryView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onPrimary();
            }
        });
        secondaryView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onSecondary();
            }
        });
        view.findViewById(R.id.tv_action_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setTitle(String title) {
        // Changes only the text; the title row stays visible even when empty.
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setPrimaryText(String text) {
        primaryView.setText(text);
        // Null or "" uses GONE, so the row takes no space in the sheet.
        primaryView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setSecondaryText(String text) {
        secondaryView.setText(text);
        secondaryView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setActionListener(ActionListener listener) {
        // Read at click time, so a listener set after the sheet is shown still gets the clicks.
        this.listener = listener;
    }
}
