/*
 * A shared map from each open web fragment to its page id. register replaces the id of a fragment
 * already present. The map holds each fragment until unregister is called.
 */
package app.study.main.web;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The open web screens by page id.
 */
public class WebViewerRegistry {
    private static final WebViewerRegistry INSTANCE = new WebViewerRegistry();

    public final Map<WebAppViewerFragment, String> pages = new HashMap<>();

    public static WebViewerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(WebAppViewerFragment fragment, String pageId) {
        pages.put(fragment, pageId);
    }

    public void unregister(WebAppViewerFragment fragment) {
        pages.remove(fragment);
    }
}
