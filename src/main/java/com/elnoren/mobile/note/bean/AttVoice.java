/*
 * Mutable holder for one voice attachment: upload status, local path, server ids and address, a
 * title, and lengths. Fields have plain getters and setters with no checks. sourceId has only a
 * getter, so nothing in this class assigns it.
 */
package com.elnoren.mobile.note.bean;

/**
 * The voice part of an attachment: its local file until uploaded, then its object id; status 2 once uploaded.
 */
public class AttVoice {

    private int status;
    private String objectId2;
    /**
     * AudioRecordActivity sizes the recording with new File(local_Path).length(), so this path
     * must still point at the file when the upload succeeds; a missing file reads as 0 there.
     */
    private String local_Path;
    private String url;
    private String objectId;
    private String sourceId;
    private int type;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** The id of the recording this voice was made from. */
    public String getSourceId() {
        return sourceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Setting fileTitle does not change titleEdited; callers that record a title the user chose
     * must set both.
     */
    private String fileTitle;
    /** 1 once the user gave the voice a title of their own. */
    private int titleEdited;
    /** The length of the recording in seconds. */
    private long voiceLength;
    private long fileLength;

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public int getTitleEdited() {
        return titleEdited;
    }

    public void setTitleEdited(int titleEdited) {
        this.titleEdited = titleEdited;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    /**
     * Stored as given, with no check for zero or negative lengths.
     */
    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
