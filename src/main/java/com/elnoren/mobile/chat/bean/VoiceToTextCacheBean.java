/*
 * A cache entry that ties an id to the text made from a voice message and to an int show status;
 * all three fields have plain getters and setters with no checks.
 */
package com.elnoren.mobile.chat.bean;

/**
 * The text made of a voice message and whether it is shown under the message (1) or not (0).
 */
public class VoiceToTextCacheBean {
    private String id;
    private String text;
    private int showStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }
}
