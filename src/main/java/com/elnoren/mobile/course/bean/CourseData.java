package com.elnoren.mobile.course.bean;

/**
 * A course linked to a chat.
 */
public class CourseData {
    private String courseid;

    public String getCourseid() {
        return courseid;
    }
}
