/*
 * Holds only the red packet's id, which can be read but has no setter.
 */
package com.elnoren.mobile.chat;

/** A red packet attached to a message or note: its id. */
public class AttRedPacket {
    private String id;

    public String getId() {
        return id;
    }
}
