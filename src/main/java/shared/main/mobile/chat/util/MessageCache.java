/*
 * Keeps one shared map from message id to message. put and clear synchronize on the instance, so
 * several threads can call them. A second message with the same id replaces the first.
 */
package shared.main.mobile.chat.util;

import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages kept in memory by id while a chat is open.
 */
public class MessageCache {
    private static final MessageCache INSTANCE = new MessageCache();
    private final Map<String, EMMessage> messages = new HashMap<>();

    public static MessageCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(EMMessage message) {
        messages.put(message.getMsgId(), message);
    }

    public synchronized void clear() {
        messages.clear();
    }
}
