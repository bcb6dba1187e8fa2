package com.elnoren.mobile.attachment;

/**
 * A video inside a note (attachment type 51): it carries the attachment it plays as JSON.
 */
public class AttNoteVideo {
    private String subObjectJsonString;

    public String getSubObjectJsonString() {
        return subObjectJsonString;
    }
}
