/*
 * A single shared instance; release has CookieManager.flush write the WebView's cookies, held in
 * memory, to storage.
 */
package app.study.main.web;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The web pages' session: their cookies.
 */
public class WebSessionManager {
    private static final WebSessionManager INSTANCE = new WebSessionManager();

    public static WebSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the session's cookies to storage once a web screen has closed.
     */
    public void release(Context context) {
        CookieManager.getInstance().flush();
    }
}
