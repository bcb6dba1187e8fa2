/*
 * An immutable event whose two final fields are set once, in the constructor.
 */
package app.core.main.group.note;

import com.elnoren.mobile.note.NoteGroup;

/**
 * Posted when a tab of the group title bar is tapped: the tab's view id and the selected note
 * group.
 */
public class NoteGroupClickEvent {
    public final int viewId;
    public final NoteGroup noteGroup;

    public NoteGroupClickEvent(int viewId, NoteGroup noteGroup) {
        this.viewId = viewId;
        this.noteGroup = noteGroup;
    }
}
