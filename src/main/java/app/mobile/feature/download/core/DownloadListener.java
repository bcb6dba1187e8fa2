/*
 * Callbacks a download reports through. Every call carries the task's guid, so one listener can
 * follow several tasks at once.
 */
package app.mobile.feature.download.core;

/**
 * Told of the steps of a download; guid is the id of the task the event belongs to.
 */
public interface DownloadListener {
    void onStart(String guid);

    void onProgress(long currentByte, long totalByte, int percentage, String guid);

    void onPause(String guid);

    void onCancel(String guid);

    void onComplete(String url, String guid);

    void onError(String guid);
}
