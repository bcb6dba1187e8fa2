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
    public DownloadState downloadState = DownloadState.DOWNLOADING;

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
}
