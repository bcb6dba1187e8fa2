/*
 * Renders a vertical list of label TextViews from PersonGroup names and, optionally, an EditText
 * row below them. The view holds no checked state of its own: each setLabels call asks the
 * listener which positions are checked in order to colour them. Every tap, added name, undo and
 * keystroke is passed on to the listener, so what is shown changes only when setLabels is called
 * again. Typed text survives such a rebuild because setLabels reads it before clearing the views.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;

import java.util.List;

/**
 * A list of group labels. A tapped label goes to the listener, which also tells which labels
 * are checked; with an input row, a name typed and confirmed is added as a new label and the
 * delete key on an empty input takes back the last label.
 */
public class LabelView extends LinearLayout {

    public interface OperateListener {
        /** Whether the label at position is checked. */
        boolean onItemCheck(int position);

        void onItemAction(int position);

        void onItemAdd(String name);

        void onItemUndo();

        void onTextChanged(String name);
    }

    private OperateListener listener;
    private EditText editText;

    public LabelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItemOperateListener(OperateListener listener) {
        this.listener = listener;
    }

    /** Shows the labels; withInput adds the input row for a new label, removable marks the labels as taken off when tapped. */
    public void setLabels(List<PersonGroup> labels, boolean withInput, boolean removable) {
        // Saves the typed text before removeAllViews drops the old input, and createInput then
        // puts it back; without this, every rebuild would wipe what the user is typing.
        String typed = getEditTextVal();
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView label = new TextView(getContext());
            // Removable labels get a trailing cross; it is only text, and a tap still goes to
            // onItemAction with the same position.
            label.setText(removable ? labels.get(i).getName() + "  ×" : labels.get(i).getName());
            label.setPadding(24, 12, 24, 12);
            // Without a listener nothing is checked; e.g. if onItemCheck(2) is true, the third
            // label is drawn blue and the rest dark grey.
            boolean checked = listener != null && listener.onItemCheck(position);
            label.setTextColor(checked ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
            label.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemAction(position);
                }
            });
            addView(label);
        }
        // Cleared before the optional input is made, so getEditTextVal returns "" when the new
        // list has no input row.
        editText = null;
        if (withInput) {
            addView(createInput(typed));
        }
    }

    /** The name typed in the input row, "" without one. */
    public String getEditTextVal() {
        // Trimmed, so a name of only spaces counts as empty and is never added.
        return editText == null ? "" : editText.getText().toString().trim();
    }

    private EditText createInput(String typed) {
        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setText(typed);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            String name = getEditTextVal();
            if (!name.isEmpty() && listener != null) {
                // Clears the input before reporting, so the listener's onTextChanged sees ""
                // before onItemAdd gets the name; an empty name or a missing listener leaves the
                // text as typed.
                editText.setText("");
                listener.onItemAdd(name);
            }
            // Returns true for every editor action, so the done action is always consumed, even
            // when nothing was added.
            return true;
        });
        editText.setOnKeyListener((v, keyCode, event) -> {
            // Acts only on key down with an empty field, so one press of delete on no text undoes
            // exactly one label, while deleting characters works as usual.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && editText.getText().length() == 0 && listener != null) {
                listener.onItemUndo();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Reports the raw, untrimmed text after each change, including the clearing
                    // done after an add.
                    listener.onTextChanged(s.toString());
                }
            }
        });
        return editText;
    }
}
