package app.attachment.upload;

/**
 * Uploads the attachments of a note.
 */
public class AttachmentUploadManager {
}
