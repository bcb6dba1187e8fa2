/*
 * Plain public fields for a public course: its id, title, image address and page address.
 */
package com.elnoren.mobile.opencourse;

/**
 * A public course as its page describes it, handed on when the course is forwarded.
 */
public class CourseInfoBean {
    public String courseId;
    public String title;
    public String imageUrl;
    public String url;
}
