/*
 * getInstance builds a fresh object on each call rather than sharing one.
 */
package app.topic.attachment;

import android.content.Context;

/**
 * Shows the attachments of topics and replies for the signed-in user.
 */
public class AttachmentAdapter {

    public static AttachmentAdapter getInstance(Context context, String uid) {
        return new AttachmentAdapter();
    }
}
