/*
 * An immutable carrier that pairs the editor's new editing status with the context it came from.
 */
package app.study.editor.event;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

/**
 * Posted on the event bus when the note editor's editing status changes.
 */
public class EditingStatusEvent {
    public final Context context;
    public final EditingItemStatus status;

    public EditingStatusEvent(Context context, EditingItemStatus status) {
        this.context = context;
        this.status = status;
    }
}
