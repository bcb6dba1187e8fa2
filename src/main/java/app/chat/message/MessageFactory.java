/*
 * Stateless static factory for Hyphenate EMMessage objects: plain text, attachment carriers, and
 * two local placeholders. Each placeholder is marked by its own boolean attribute, and only the
 * matching is...Message check reads that attribute. A message counts as a placeholder only if it
 * was built here or has the same attribute set by hand.
 */
package app.chat.message;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.common.json.JsonParser;

/**
 * Creates IM messages: plain text, attachments, and the local placeholders of a chat (an empty
 * message that keeps a new chat in the list, a local tip).
 */
public class MessageFactory {
    public static final String ATTR_EMPTY = "emptyMessage";
    public static final String ATTR_LOCAL_TIP = "localTip";

    /** A text message to send. */
    public static EMMessage create() {
        // Returns a send message with type TXT but no body and no recipient. The caller must add
        // both before the message can be used.
        return EMMessage.createSendMessage(EMMessage.Type.TXT);
    }

    public static EMMessage createTextMessage(String to, String text) {
        return EMMessage.createTxtSendMessage(text, to);
    }

    /** A message carrying the attachment as JSON in its "attachment" attribute. */
    public static EMMessage createAttachmentMessage(String to, Attachment attachment) {
        // The body is a single space, because the content travels in the "attachment" attribute as
        // the JSON from JsonParser.
        EMMessage message = EMMessage.createTxtSendMessage(" ", to);
        message.setAttribute("attachment", JsonParser.getInstance().toJson(attachment));
        return message;
    }

    public static EMMessage createEmptyMessage() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The body is the empty string, which is what sets this placeholder apart from a local
        // tip, whose body is one space.
        message.addBody(new EMTextMessageBody(""));
        message.setAttribute(ATTR_EMPTY, true);
        // Marked as read so that a placeholder never adds to a conversation's unread count.
        message.setUnread(false);
        return message;
    }

    public static boolean isEmptyMessage(EMMessage message) {
        // Null-safe. A message without the attribute reads as false through the default argument,
        // so ordinary messages are never taken for placeholders.
        return message != null && message.getBooleanAttribute(ATTR_EMPTY, false);
    }

    public static EMMessage createLocalTipMessage() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(" "));
        message.setAttribute(ATTR_LOCAL_TIP, true);
        message.setUnread(false);
        return message;
    }

    public static boolean isLocalTipMessage(EMMessage message) {
        // Works like isEmptyMessage but checks ATTR_LOCAL_TIP. A message can carry both flags only
        // if someone sets them by hand.
        return message != null && message.getBooleanAttribute(ATTR_LOCAL_TIP, false);
    }
}
