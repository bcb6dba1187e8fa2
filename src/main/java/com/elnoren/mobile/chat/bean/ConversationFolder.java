/*
 * A read-only folder record holding an id, a display name and an ignored flag, which the getters
 * return unchanged.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A folder that chat conversations are moved into; ignored is 1 when the folder is muted.
 */
public class ConversationFolder {
    private String id;
    private String name;
    private int ignored;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIgnored() {
        return ignored;
    }
}
