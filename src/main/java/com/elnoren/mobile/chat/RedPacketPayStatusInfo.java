/*
 * Carries a single read-only pay status code for a red packet.
 */
package com.elnoren.mobile.chat;

/**
 * Whether a red packet has been paid.
 */
public class RedPacketPayStatusInfo {
    private int payStatus;

    public int getPayStatus() {
        return payStatus;
    }
}
