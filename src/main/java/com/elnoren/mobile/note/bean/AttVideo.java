/*
 * Mutable holder for one video attachment's upload state, ids, addresses and sizes. Every field
 * has a plain getter and setter with no checks, so callers keep status, local path and ids
 * consistent themselves; setting status neither clears file_path nor fills objectId.
 */
package com.elnoren.mobile.note.bean;

/**
 * The video part of an attachment: its local file until uploaded, then its object id; status 2 once uploaded.
 */
public class AttVideo {

    /**
     * Starts at 0, the int default; any value is accepted.
     */
    private int status;
    /**
     * objectId2 and objectId are separate fields; neither is derived from the other here, so each
     * must be set on its own.
     */
    private String objectId2;
    private String file_path;
    private String resid;
    private String url;
    private String objectId;
    private String coverUrl;
    /**
     * fileLength and videoLength are independent longs; neither is checked against the other or
     * for negative values.
     */
    private long fileLength;
    private long videoLength;
    private long createTime;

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

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Both stay 0 until set, so code that computes an aspect ratio from them must guard against
     * dividing by 0.
     */
    private int videoWidth;
    private int videoHeight;

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
