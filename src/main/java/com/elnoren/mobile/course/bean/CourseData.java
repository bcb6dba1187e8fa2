/*
 * A read-only holder of a course's id and name; it has no setters.
 */
package com.elnoren.mobile.course.bean;

/**
 * A course linked to a chat.
 */
public class CourseData {
    private String courseid;
    private String name;

    public String getCourseid() {
        return courseid;
    }

    public String getName() {
        return name;
    }
}
