/*
 * Plain holder that pairs an attachment with its type, the id and origin it belongs to, and an
 * upload flag, all filled through setters.
 */
package com.elnoren.mobile.attachment;

/**
 * An attachment on its way to the server: where it comes from (from, with the id of its note or
 * topic) and whether it was uploaded (isUploaded 1).
 */
public class UploadAttachment {

    /**
     * attachmentType is a separate field from the attachment, so the two are set independently and
     * nothing here keeps them in step.
     */
    private Attachment attachment;
    private int attachmentType;
    private String id;
    private int from;
    private int isUploaded;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
