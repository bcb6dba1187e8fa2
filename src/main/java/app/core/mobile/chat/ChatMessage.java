/*
 * Immutable holder pairing a chat list row with the IM client's EMMessage that it shows.
 */
package app.core.mobile.chat;

import com.hyphenate.chat.EMMessage;

/**
 * A message of the chat list.
 */
public class ChatMessage {
    private final EMMessage message;

    public ChatMessage(EMMessage message) {
        this.message = message;
    }

    public EMMessage getMessage() {
        return message;
    }
}
