/*
 * Builds page addresses under the course server by plain string joining. Ids are inserted
 * unencoded, and the class id goes into the classId parameter.
 */
package app.main.mobile.course.api;

import app.net.ApiUrls;

/**
 * The addresses of a course's tool pages.
 */
public class CourseUrlBuilder {

    public static String getWhiteBoardUrl(String courseId, String clazzId) {
        return ApiUrls.COURSE + "whiteboard?courseId=" + courseId + "&classId=" + clazzId;
    }

    public static String getSearchResourceUrl() {
        return ApiUrls.COURSE + "resource/search";
    }

    public static String getWorkUrl(String courseId, String clazzId, int role) {
        // Example: ids 12 and 34 with role 1 give the base followed by
        // work?courseId=12&classId=34&role=1.
        return ApiUrls.COURSE + "work?courseId=" + courseId + "&classId=" + clazzId + "&role=" + role;
    }

    public static String getOnlineClassUrl(String courseId, String clazzId) {
        return ApiUrls.COURSE + "onlineclass?courseId=" + courseId + "&classId=" + clazzId;
    }
}
