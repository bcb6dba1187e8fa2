/*
 * Holds a teacher's course permissions as int flags, one for each area such as discussion,
 * homework, notices or statistics.
 */
package com.elnoren.mobile.fanya;

/**
 * What a teacher may do in a course: each permission is 1 when allowed.
 */
public class CourseAuthority {
    /**
     * Every flag is 0 until its setter runs, so a permission that was never set does not read as
     * 1, the allowed value.
     */
    private int courseset;
    private int discuss;
    private int editChapter;
    private int examine;
    private int homework;
    private int information;
    private int knowledge;
    private int notice;
    private int statistics;

    public void setCourseset(int courseset) {
        this.courseset = courseset;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public void setEditChapter(int editChapter) {
        this.editChapter = editChapter;
    }

    public void setExamine(int examine) {
        this.examine = examine;
    }

    /**
     * Of all the flags, only homework and notice have getters.
     */
    public int getHomework() {
        return homework;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public void setInformation(int information) {
        this.information = information;
    }

    public void setKnowledge(int knowledge) {
        this.knowledge = knowledge;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }
}
