/*
 * Holds one download's identity, source address, category and save location as public fields, with
 * getters and setters over those same fields, so either way of access sees one value.
 */
package com.elnoren.mobile.downloadcenter.download;

/**
 * A file the user downloaded or is downloading: its key, title, address and where it is saved.
 */
public class DownloadTask {
    public String key;
    public String title;
    public String url;
    public String filePath;
    public String fileName;
    /**
     * Every new task starts as DOWNLOADING and stays so until something assigns FINISHED.
     */
    public DownloadState downloadState = DownloadState.DOWNLOADING;
    public int cateId;

    /** The folder the file is saved in, ending with a slash. */
    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    /** The task's id: its key. */
    public String getId() {
        return key;
    }

    /**
     * Writes key, so getId and the public key field always change together.
     */
    public void setId(String id) {
        this.key = id;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
