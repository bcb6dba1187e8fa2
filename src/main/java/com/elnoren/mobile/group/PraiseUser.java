/*
 * A plain bean with a praising user's int uid and name, both settable; it has no parcel or
 * serialization code of its own.
 */
package com.elnoren.mobile.group;

/**
 * A user who praised a note or topic.
 */
public class PraiseUser {

    private int uid;
    private String uname;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
