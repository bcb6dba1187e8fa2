/*
 * Plain holder for a chat message carried as an attachment: where it came from (conversation id,
 * type, name, owner) and what it said (message id, content, sender, time). Each field has its own
 * getter and setter, and no field is checked or derived. A reader gets exactly what was last set;
 * an unset string stays null, and the type and time stay 0.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A chat message sent on as an attachment: the conversation it comes from and its content.
 */
public class AttChatMessage {
    private String conversationId;
    /**
     * The conversation type is stored as a raw int code, and nothing here gives the code a
     * meaning.
     */
    private int conversationType;
    private String conversationName;
    private String conversationOwner;
    private String messageId;
    private String messageContent;
    private String messageSender;
    /**
     * The message time is a long kept exactly as given; whoever fills it decides its unit.
     */
    private long messageTime;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public String getConversationOwner() {
        return conversationOwner;
    }

    public void setConversationOwner(String conversationOwner) {
        this.conversationOwner = conversationOwner;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageSender() {
        return messageSender;
    }

    public void setMessageSender(String messageSender) {
        this.messageSender = messageSender;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
