/*
 * Pairs a message id with the search keyword to highlight in it; both are plain settable fields
 * with no checks.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A message to mark in the list: the one found by a search, with the keyword to highlight.
 */
public class MsgMarkInfo {
    private String msgId;
    private String keyword;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
