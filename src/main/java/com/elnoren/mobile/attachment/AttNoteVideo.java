/*
 * A read-only bean of a note video's fields; the attachment it plays is kept as a raw JSON string
 * for callers to parse.
 */
package com.elnoren.mobile.attachment;

/**
 * A video inside a note (attachment type 51): it carries the attachment it plays as JSON.
 */
public class AttNoteVideo {
    private String subObjectJsonString;

    public String getSubObjectJsonString() {
        return subObjectJsonString;
    }

    private String coverUrl;
    private String fileTitle;
    private String resid;
    private String objectId;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    /** The cloud disk resource of the video. */
    public String getResid() {
        return resid;
    }

    /** The stored object of the video on the cloud disk. */
    public String getObjectId2() {
        // Returns the objectId field; the accessor's name differs from the field's.
        return objectId;
    }
}
