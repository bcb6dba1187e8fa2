/*
 * Exposes ApiUrls.COURSE as the single course host constant.
 */
package app.main.course.net;

import app.net.ApiUrls;

/**
 * The hosts of the course server.
 */
public class HostConfig {
    public static final String COURSE_HOST = ApiUrls.COURSE;
}
