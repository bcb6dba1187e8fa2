/*
 * A plain holder for one audio segment of a drawn note, with getters and setters and no logic of
 * its own.
 */
package com.selnevio.recordereditor.entity;

/**
 * An audio segment of a drawn note: its raw (PCM) file, the encoded file made from it and whether
 * the encoding is done (statu 1) or still to do (0).
 */
public class AudioTask {
    private String actionId;
    /**
     * The raw and encoded audio are separate files, so each has its own path; setting one never
     * changes the other, and statu is the only record of whether encoding has been done.
     */
    private String localPcmFilePath;
    private String localFilePath;
    private int statu;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getLocalPcmFilePath() {
        return localPcmFilePath;
    }

    public void setLocalPcmFilePath(String localPcmFilePath) {
        this.localPcmFilePath = localPcmFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }
}
