/*
 * Describes the message being replied to: who sent it (uid and name), when, its id, and a
 * ChatMsgBody with its text or picture path. The timestamp has a setter but no getter, so this
 * class only writes it.
 */
package com.elnoren.mobile.chat.bean;

/**
 * The message that a chat message replies to: its sender, time, id and a short body; it travels
 * in the message's "replyInfo" attribute as JSON.
 */
public class ChatMsgReply {
    private String uid;
    private String name;
    private long timestamp;
    private String messageId;
    private ChatMsgBody body;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ChatMsgBody getBody() {
        return body;
    }

    public void setBody(ChatMsgBody body) {
        this.body = body;
    }
}
