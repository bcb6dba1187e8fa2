/*
 * Data holder for a chat tip line: a type number, the message and description text, a time, and
 * the user the tip names along with a fallback name.
 */
package com.elnoren.mobile.chat;

/**
 * The text of a tip line shown in a chat (a recall, a limit, a join), carried in the
 * "chatMessageTip" attribute of a message.
 */
public class ChatMessageTip {
    /**
     * The tip's kind is a bare int, and nothing here checks or limits its values.
     */
    private int type;
    private String msg;
    private String description;
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private String showUserId;
    private String showDefaultUserName;

    /** The user the tip names, and the name to show when that user is unknown. */
    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }
}
