package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A user's profile as the server gives it: ids, name, invite code and the QR card's link.
 */
public class UserProfile implements Serializable {
    private String uid;
    private String puid;
    private String name;
    private String inviteCode;
    private String qrcodeUrl;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }
}
