/*
 * Always builds a one-element list: a single attachment whose notice part carries only the topic's
 * id and title.
 */
package app.core.main.attachment;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.notify.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a published topic into the attachments that send it to a chat.
 */
public class TopicReplyHelper {

    public static List<Attachment> toAttachments(Context context, NoticeInfo topic) {
        List<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        Attachment.AttNotice notice = new Attachment.AttNotice();
        notice.setId(topic.getId());
        notice.setTitle(topic.getTitle());
        attachment.setAtt_notice(notice);
        attachments.add(attachment);
        return attachments;
    }
}
