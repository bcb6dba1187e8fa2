/*
 * Singleton that stores an optional attachment as JSON in the message's attachment attribute, then
 * hands the message to the IM chat manager to send.
 */
package app.core.mobile.chat.manager;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMMessage;

import app.common.json.JsonParser;

/**
 * Dispatches a message with its attachment to the IM client.
 */
public class ChatMessageManager {
    private static final ChatMessageManager INSTANCE = new ChatMessageManager();

    public static ChatMessageManager getInstance() {
        return INSTANCE;
    }

    public void dispatch(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            // The attribute must be set before sendMessage to travel with the message. A null
            // attachment sends the message unchanged.
            message.setAttribute("attachment", JsonParser.getInstance().toJson(attachment));
        }
        com.hyphenate.chat.EMClient.getInstance().chatManager().sendMessage(message);
    }
}
