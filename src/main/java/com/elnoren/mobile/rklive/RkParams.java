/*
 * Plain holder whose five fields are only read through getters; a fresh instance has null ids and
 * playType 0, meaning live.
 */
package com.elnoren.mobile.rklive;

/**
 * A classical course's live class as a page names it: the course, chapter, live and room, and
 * whether to watch it live (playType 0) or as a replay (1).
 */
public class RkParams {
    private String courseId;
    private String chapterId;
    private String liveId;
    private String roomId;
    private int playType;

    public String getCourseId() {
        return courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getPlayType() {
        return playType;
    }
}
