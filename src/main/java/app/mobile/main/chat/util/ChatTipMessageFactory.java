/*
 * Builds tip messages that land in the same conversation as an existing message by copying its
 * chat type, sender and receiver, then attaches the tip as JSON. insertTipMessage fills a
 * ChatMessageTip, builds the message from it and saves it through GroupHelper, using the given
 * time.
 */
package app.mobile.main.chat.util;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.group.GroupHelper;
import app.common.json.JsonParser;

/**
 * Creates tip messages: text messages whose body is a space and whose tip travels in the
 * "chatMessageTip" attribute.
 */
public class ChatTipMessageFactory {

    /** A tip in the conversation of the message. */
    public static EMMessage createTipMessage(EMMessage source, ChatMessageTip tip) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(" "));
        try {
            // The tip goes through JsonParser to a string and back into a JSONObject. On a
            // JSONException the message is still returned, but without the attribute.
            message.setAttribute("chatMessageTip", new JSONObject(JsonParser.getInstance().toJson(tip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setChatType(source.getChatType());
        message.setFrom(source.getFrom());
        message.setTo(source.getTo());
        // Marked as read, so the tip does not count as unread.
        message.setUnread(false);
        return message;
    }

    /** Stores a tip with the text at the time in the conversation of the message. */
    public static void insertTipMessage(EMMessage source, String text, long time) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(text);
        tip.setTime(time);
        EMMessage message = createTipMessage(source, tip);
        // The given time becomes the message time as well as the tip's own time.
        message.setMsgTime(time);
        GroupHelper.saveMessage(message);
    }
}
