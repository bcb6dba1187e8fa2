/*
 * Reads the course id from a chat course's JSON and opens the course's teacher or student page in
 * the app's web screen, with an empty title.
 */
package app.main.mobile.course;

import android.content.Context;

import com.elnoren.mobile.chat.ChatCourseInfo;

import app.common.json.JsonParser;
import app.core.mobile.study.browser.WebLauncher;
import app.net.ApiUrls;

/**
 * Opens a course's page, as its teacher or as a student, from the course's JSON.
 */
public class CourseDetailLauncher {
    public static final String TEACHER_URL = ApiUrls.COURSE + "course/teacher?courseId=";
    public static final String STUDENT_URL = ApiUrls.COURSE + "course/student?courseId=";

    public static void openAsTeacher(Context context, String courseJson) {
        WebLauncher.open(context, "", TEACHER_URL + courseIdOf(courseJson));
    }

    public static void openAsStudent(Context context, String courseJson) {
        WebLauncher.open(context, "", STUDENT_URL + courseIdOf(courseJson));
    }

    private static String courseIdOf(String courseJson) {
        ChatCourseInfo info = JsonParser.getInstance().fromJson(courseJson, ChatCourseInfo.class);
        // When the JSON decodes to nothing, the id is empty and the address ends at "courseId=".
        return info == null ? "" : info.getCourseid();
    }
}
