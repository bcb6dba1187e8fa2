/*
 * A process-wide singleton over a plain HashMap. put, get and remove are synchronized, so screens
 * on different threads see one map. get does not remove the value, so the receiving screen must
 * call remove itself. updateNote is a separate helper that writes the editor's data into a note.
 */
package app.main.mobile.cache;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too big for an Intent from one screen to the next: the opening screen puts them
 * under a key, the opened one gets and removes them.
 */
public class NoteCache {

    private static final NoteCache INSTANCE = new NoteCache();
    private final Map<String, Object> values = new HashMap<>();

    public static NoteCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }

    /** Copies what the editor holds (title, content, attachments) into the note. */
    public void updateNote(Note note, EditorData editorData) {
        note.setEditorData(editorData);
        note.setTitle(editorData.getTitle());
        note.setContent(editorData.getContent());
        // A null attachment list keeps the note's old attachments instead of clearing them.
        if (editorData.getAttachmentList() != null) {
            note.setAttachment(editorData.getAttachmentList());
        }
        // The update time is stamped in epoch milliseconds at the time of the copy.
        note.setUpdateTime(System.currentTimeMillis());
    }
}
