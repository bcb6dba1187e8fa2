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

    public void attach(WebAppViewerFragment fragment) {
        current = fragment;
    }

    public void detach(WebAppViewerFragment fragment) {
        if (current == fragment) {
            current = null;
        }
    }
}
