/*
 * Two states a download task moves between: still in progress, or done.
 */
package com.elnoren.mobile.downloadcenter.download;

/**
 * Where a download task stands.
 */
public enum DownloadState {
    DOWNLOADING,
    FINISHED
}
