/*
 * Holds the invited user's uid, puid and name, read through getters only.
 */
package com.elnoren.mobile.settings;

/**
 * A user who joined the app with the signed-in user's invite code.
 */
public class InvitePersonInfo {
    private String uid;
    private String puid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }
}
