package com.elnoren.mobile.redpaper;

/**
 * What a red packet or reward is given for: the id of the rewarded content.
 */
public class RedPaperParam implements java.io.Serializable {

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    private String name;
    /** The kind of content rewarded (4: a note). */
    private String stype;

    public void setName(String name) {
        this.name = name;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }
}
