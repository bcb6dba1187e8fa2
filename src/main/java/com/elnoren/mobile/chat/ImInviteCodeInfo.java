/*
 * Holds an invite code and its QR code address, readable through getters only.
 */
package com.elnoren.mobile.chat;

/**
 * The invite code of a group chat and the address of its QR code.
 */
public class ImInviteCodeInfo {
    private String inviteCode;
    private String qrCodeUrl;

    public String getInviteCode() {
        return inviteCode;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
