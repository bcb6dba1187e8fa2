/*
 * Builds the note-group dropdown as a new focusable PopupWindow on every call. It lists two fixed
 * groups, ids 4 and 8, labelled from string resources. The group whose id equals selectedId is
 * drawn in the highlight colour, and if no id matches, none is highlighted. The caller shows the
 * returned window. A tap dismisses it and then reports the group to the listener.
 */
package app.core.main.group.note;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;

/**
 * The menu of note groups under the group title bar: all notes (4) or particular ones (8).
 */
public class NoteGroupPopup {
    /**
     * Read when an item is tapped, not when the menu is built, so a listener set after
     * createPopupWindow still receives the choice.
     */
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelect(NoteGroup noteGroup);
    }

    public NoteGroupPopup(Context context) {
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /** A new menu, with the group of selectedId marked. */
    public PopupWindow createPopupWindow(Context context, int selectedId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Focusable (the last argument), so the window takes focus and key input while it is
        // shown.
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        NoteGroup[] groups = {new NoteGroup(4, context.getString(R.string.pcenter_notes_all_all)),
                new NoteGroup(8, context.getString(R.string.pcenter_notes_all_particular))};
        for (final NoteGroup group : groups) {
            TextView item = new TextView(context);
            item.setText(group.getName());
            item.setPadding(40, 30, 40, 30);
            item.setTextColor(group.getId() == selectedId ? Color.parseColor("#0099ff") : Color.parseColor("#333333"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the listener runs with the menu already closed; a null
                    // listener means a tap only closes the menu.
                    popup.dismiss();
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(group);
                    }
                }
            });
            layout.addView(item);
        }
        return popup;
    }
}
