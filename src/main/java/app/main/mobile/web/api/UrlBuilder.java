/*
 * Joins the course base address with the ids and type as given; nothing is encoded, so the ids
 * must already be fit for a query.
 */
package app.main.mobile.web.api;

import app.net.ApiUrls;

/**
 * Builds the addresses of the course pages.
 */
public class UrlBuilder {

    /** The class's homework page; type 1 for a student. */
    public static String buildWorkUrl(String courseId, String classId, int type) {
        return ApiUrls.COURSE + "work/list?courseId=" + courseId + "&classId=" + classId + "&type=" + type;
    }
}
