/*
 * Identifies a message to forward by its id alone.
 */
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

    /** The same message: the list holds each message once, by its id. */
    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use only msgId, so two entries with the same id count as one
        // in sets and list lookups; msgId must be non-null here.
        return o instanceof MessageForwardInfo && msgId.equals(((MessageForwardInfo) o).msgId);
    }

    @Override
    public int hashCode() {
        return msgId.hashCode();
    }
}
