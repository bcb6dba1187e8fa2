/*
 * Builds the usage-log URL for a puid from the portal base and opens it in the web screen under
 * the given title. An optional category narrows the log.
 */
package e.g.t.u.c;

import android.content.Context;

import app.core.mobile.study.browser.WebLauncher;
import app.net.ApiUrls;

/**
 * Opens a user's usage log (what the user did in the app) in the web screen.
 */
public class UsageLogger {
    /**
     * The %s takes the puid; the category, if any, is appended after it as a second parameter.
     */
    private static final String USAGE_LOG_URL = ApiUrls.PORTAL + "usagelog?puid=%s";

    /**
     * Opens the log of puid under title; category narrows the log to one kind of action (null: all).
     */
    public static void log(Context context, String title, String category, String puid) {
        String url = String.format(USAGE_LOG_URL, puid);
        if (category != null) {
            // Appended as given, without URL encoding; for example, puid "42" and category "login"
            // give PORTAL + "usagelog?puid=42&category=login".
            url += "&category=" + category;
        }
        WebLauncher.open(context, title, url);
    }
}
