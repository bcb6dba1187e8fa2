// Stand-in for the IM SDK (com.hyphenate), which can't be had: keeps the conversations in memory and hands
// each sent message, and each message that receiveMessage injects (a test, a try), to the app's listeners.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Does nothing here, unlike the Hyphenate SDK, which loads the stored conversations from its
     * local database.
     */
    public void loadAllConversations() {
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists && id != null) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public void updateMessage(EMMessage message) {
    }

    public void ackMessageRead(String to, String msgId) throws HyphenateException {
    }

    /** Marks the attachment as at hand: the stand-in keeps files where they are. */
    public void downloadAttachment(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
    }

    /** Sends the message: it is stored in its conversation, reported sent and echoed to the listeners. */
    public void sendMessage(EMMessage message) {
        // Unlike the SDK, which sends in the background and may fail, this always succeeds at once
        // on the calling thread, and the SDK never passes the app's own sent messages to its
        // message listeners.
        message.setStatus(EMMessage.Status.SUCCESS);
        deliver(message);
        if (message.callback != null) {
            message.callback.onSuccess();
        }
    }

    /** Lets a message arrive from the other side, as the IM server would hand it over. */
    public void receiveMessage(EMMessage message) {
        deliver(message);
    }

    private void deliver(EMMessage message) {
        if (message.getType() != EMMessage.Type.CMD) {
            String id = message.getChatType() == EMMessage.ChatType.Chat
                    && message.direct() == EMMessage.Direct.RECEIVE ? message.getFrom() : message.getTo();
            getConversation(id, message.getChatType() == EMMessage.ChatType.Chat
                    ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat, true)
                    .appendMessage(message);
        }
        List<EMMessage> messages = new ArrayList<>(Collections.singletonList(message));
        for (EMMessageListener listener : listeners) {
            if (message.getType() == EMMessage.Type.CMD) {
                listener.onCmdMessageReceived(messages);
            } else {
                listener.onMessageReceived(messages);
            }
        }
    }
}
