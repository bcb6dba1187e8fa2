// Stand-in for the IM SDK (com.hyphenate), which can't be had: the messages of a conversation that the chat
// screen shows in cache mode.
package com.hyphenate.chat;

public class EmConversationCache {
    private final EMConversation conversation;

    public EmConversationCache(EMConversation conversation) {
        this.conversation = conversation;
    }

    public void removeMessageInCache(String msgId) {
        conversation.removeMessage(msgId);
    }
}
