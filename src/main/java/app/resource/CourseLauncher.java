package app.resource;

import android.content.Context;

import app.core.mobile.study.browser.WebLauncher;

/**
 * Opens the user's courses.
 */
public class CourseLauncher {
    public static final String COURSE_URL = "https://home.campus-app.example/courselist";

    /** type 1: the courses the user learns. */
    public static void open(Context context, int type) {
        WebLauncher.open(context, "", COURSE_URL + "?type=" + type);
    }
}
