/*
 * An eager singleton that sends the course tool's title and url to WebLauncher.
 */
package app.main.course.launcher;

import android.content.Context;

import app.core.mobile.study.browser.WebLauncher;

/**
 * Opens the course tools, which are pages of the course server, in the web viewer.
 */
public class AppLauncher {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppLauncher INSTANCE = new AppLauncher();

    public static AppLauncher getInstance() {
        return INSTANCE;
    }

    /** Opens the page of the tool under the title; type tells the tool. */
    public void open(Context context, String title, int type, String url) {
        WebLauncher.open(context, title, url);
    }
}
