/*
 * Holds a shared place's address text and the address of its map icon; only the address has a
 * setter, so the icon is read-only here.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A place shared in chat: its address and the icon of its map.
 */
public class AttMapLocation {
    private String address;
    private String iconUrl;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
