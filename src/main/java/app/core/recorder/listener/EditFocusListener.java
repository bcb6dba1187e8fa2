/*
 * Focus listener for a row's EditText: when the box gains focus it reads the row position stored
 * under tag_pos and reports it to the NoteActionListener.
 */
package app.core.recorder.listener;

import android.view.View;
import android.widget.EditText;

import com.selnevio.recordereditor.R;

import recorder.note.core.listener.NoteActionListener;

/**
 * Tells the listener when the edit box of a row (its position under the tag tag_pos) gets the focus.
 */
public class EditFocusListener implements View.OnFocusChangeListener {
    private final EditText editText;
    private final NoteActionListener listener;

    public EditFocusListener(EditText editText, NoteActionListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Object position = editText.getTag(R.id.tag_pos);
        // Losing focus, a null listener, or a missing or non-Integer tag all do nothing, so rows
        // must set the tag first.
        if (hasFocus && listener != null && position instanceof Integer) {
            listener.onPositionChanged((Integer) position);
        }
    }
}
