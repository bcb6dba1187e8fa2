/*
 * A process-wide singleton that keeps one reference to the attached WebAppViewerFragment and the
 * last refresh status, and forwards status changes to that fragment.
 */
package com.elnoren.mobile.webapp.ui;

/**
 * The web screen now in front, while it is resumed.
 */
public class WebViewerUtil {
    private static final WebViewerUtil INSTANCE = new WebViewerUtil();

    public WebAppViewerFragment current;

    public static WebViewerUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The last refresh status a page reported (1: its data changed).
     */
    public int refreshStatus;

    /**
     * Keeps the status and tells the web screen in front to refresh.
     */
    public void notifyRefreshStatus(int status) {
        // The status is stored even when nothing is attached, so it stays readable afterwards.
        refreshStatus = status;
        if (current != null) {
            current.notifyRefreshEvent(status);
        }
    }

    public void attach(WebAppViewerFragment fragment) {
        current = fragment;
    }

    public void detach(WebAppViewerFragment fragment) {
        // The check compares by identity, so a late detach from a screen that was already replaced
        // does not clear the newer one.
        if (current == fragment) {
            current = null;
        }
    }
}
