/*
 * Holds one shared instance. from ignores its context and always returns that instance, so every
 * caller reads and writes the same status, which stays null until the first update.
 */
package app.study.editor.status;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

/**
 * The note editor's last reported editing status, for the format buttons to show.
 */
public class EditingStatusStore {
    private static final EditingStatusStore INSTANCE = new EditingStatusStore();

    public EditingItemStatus status;

    public static EditingStatusStore from(Context context) {
        return INSTANCE;
    }

    public void update(EditingItemStatus status) {
        this.status = status;
    }

    public EditingItemStatus getStatus() {
        return status;
    }
}
