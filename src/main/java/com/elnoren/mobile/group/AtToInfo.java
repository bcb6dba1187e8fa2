package com.elnoren.mobile.group;

/**
 * A person @-mentioned in a message: the uid and the name as typed.
 */
public class AtToInfo {
    private String uid;
    private String name;

    public AtToInfo(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
