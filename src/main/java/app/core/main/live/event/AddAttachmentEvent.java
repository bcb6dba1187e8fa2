/*
 * Carries a list of attachments from whoever posts the event to whoever handles it; the list is
 * stored and returned as the same reference.
 */
package app.core.main.live.event;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Posted to add attachments to the open chat.
 */
public class AddAttachmentEvent {
    private final List<Attachment> attachments;

    public AddAttachmentEvent(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
