/*
 * Keeps a reply's quoted text and, for a picture, its remote path; the path has a setter but no
 * getter here.
 */
package com.elnoren.mobile.chat.bean;

/**
 * The body of a replied-to message: its text and, for a picture, the picture's address.
 */
public class ChatMsgBody {
    private String content;
    private String remotePath;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
