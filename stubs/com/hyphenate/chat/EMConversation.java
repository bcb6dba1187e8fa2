// Stand-in for the IM SDK (com.hyphenate), which can't be had: one conversation, its messages kept in memory
// in the order they came, one message per id.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat }

    public enum EMSearchDirection { UP, DOWN }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private String extField = "";

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                if (markAsRead) {
                    message.setUnread(false);
                }
                return message;
            }
        }
        return null;
    }

    /** Adds the message at the end; one of the same id that the conversation held goes. */
    public synchronized void appendMessage(EMMessage message) {
        removeMessage(message.getMsgId());
        messages.add(message);
    }

    /** Puts the message in its place by time, in place of one of the same id. */
    public synchronized void insertMessage(EMMessage message) {
        removeMessage(message.getMsgId());
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }

    public synchronized void removeMessage(String msgId) {
        messages.remove(getMessage(msgId, false));
    }

    public synchronized void clear() {
        messages.clear();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    /** Messages are all in memory already; nothing more to load. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        // Always an empty list in this stub, whereas the SDK reads up to pageSize messages older
        // than startMsgId from its local database.
        return new ArrayList<>();
    }

    /** Up to count messages from the time on, later (DOWN) or earlier (UP). */
    public synchronized List<EMMessage> searchMsgFromDB(long time, int count, EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage message : messages) {
            boolean after = message.getMsgTime() >= time;
            if (after == (direction == EMSearchDirection.DOWN)) {
                found.add(message);
            }
        }
        if (found.size() > count) {
            found = direction == EMSearchDirection.DOWN ? found.subList(0, count)
                    : found.subList(found.size() - count, found.size());
        }
        return new ArrayList<>(found);
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }
}
