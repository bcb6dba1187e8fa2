/*
 * Opens the course list page in the in-app browser with an empty title. The type, and for a chat
 * its course id, go in as query parameters.
 */
package app.resource;

import android.content.Context;

import app.core.mobile.study.browser.WebLauncher;
import com.elnoren.mobile.chat.ChatCourseInfo;

/**
 * Opens the user's courses.
 */
public class CourseLauncher {
    /**
     * Base page; the type and course parameters are appended to it.
     */
    public static final String COURSE_URL = "https://home.campus-app.example/courselist";

    /** type 1: the courses the user learns. */
    public static void open(Context context, int type) {
        // For example, type 1 opens COURSE_URL + "?type=1".
        WebLauncher.open(context, "", COURSE_URL + "?type=" + type);
    }

    /** Opens the course of the class chat. */
    public static void open(Context context, int type, ChatCourseInfo course) {
        // Appends the chat course's id after the type, as the courseId parameter.
        WebLauncher.open(context, "", COURSE_URL + "?type=" + type + "&courseId=" + course.getCourseid());
    }
}
