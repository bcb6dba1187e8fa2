/*
 * Holds a course id, its chapter list and an active index. The private fields have no setters and
 * no constructor fills them, so only reflective binding, such as JSON field mapping, can set them;
 * otherwise they stay null or 0.
 */
package com.elnoren.mobile.webapp.bean;

import java.util.List;

/**
 * A course's chapters as a page lists them, with the one the user picked.
 */
public class ChapterDetails {
    private String id;
    private int activeIndex;
    private List<Chapter> chapterList;

    public String getId() {
        return id;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public List<Chapter> getChapterList() {
        return chapterList;
    }

    /**
     * One chapter (knowledge point) of the course.
     */
    public static class Chapter {
        private String id;

        public String getId() {
            return id;
        }
    }
}
