package com.elnoren.mobile.chat.bean;

/**
 * A message chosen to be forwarded.
 */
public class MessageForwardInfo {
    private String msgId;

    public MessageForwardInfo(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
