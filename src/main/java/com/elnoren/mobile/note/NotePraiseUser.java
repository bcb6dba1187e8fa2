package com.elnoren.mobile.note;

/**
 * A person who liked a note or notice.
 */
public class NotePraiseUser {
    private String uid;
    private String puid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }
}
