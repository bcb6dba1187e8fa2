package com.elnoren.mobile.downloadcenter.download;

/**
 * A file the user downloaded or is downloading: its key, title, address and where it is saved.
 */
public class DownloadTask {
    public String key;
    public String title;
    public String url;
    public String filePath;
}
