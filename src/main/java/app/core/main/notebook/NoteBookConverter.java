/*
 * Wraps a note book in a single Attachment so it can be sent like any other attachment list.
 */
package app.core.main.notebook;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a note book into the attachment that sends it.
 */
public class NoteBookConverter {

    public static List<Attachment> toAttachments(Context context, NoteBook book) {
        List<Attachment> attachments = new ArrayList<>();
        // A null book gives an empty list, never null, so callers can iterate without a check.
        if (book == null) {
            return attachments;
        }
        Attachment attachment = new Attachment();
        attachment.setAtt_notebook(book);
        attachments.add(attachment);
        return attachments;
    }
}
