package com.elnoren.mobile.redpaper;

/**
 * What a red packet or reward is given for: the id of the rewarded content.
 */
public class RedPaperParam {

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
