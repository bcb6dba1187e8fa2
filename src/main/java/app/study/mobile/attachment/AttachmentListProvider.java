/*
 * A single getter, through which the player reads the list's attachments.
 */
package app.study.mobile.attachment;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Hands the player the attachments of a list, such as the voices of a note.
 */
public interface AttachmentListProvider {
    List<Attachment> getAttachments();
}
