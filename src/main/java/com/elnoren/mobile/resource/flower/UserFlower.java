/*
 * Read-only entry of a per-user list: the user's ids, plus a UserFlowerData whose getTotal gives
 * the flower count.
 */
package com.elnoren.mobile.resource.flower;

/**
 * The flowers of one user, as the server lists them.
 */
public class UserFlower {
    private String uid;
    private String puid;
    private UserFlowerData count;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public UserFlowerData getCount() {
        return count;
    }
}
