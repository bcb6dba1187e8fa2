/*
 * Read-only teach plan fields with getters only, so values come in only by reflection; insertTime
 * and updateTime stay raw longs whose unit is not fixed here.
 */
package com.elnoren.mobile.note.bean;

/**
 * A teach plan as the server gives it.
 */
public class TeachPlan {

    private String title;
    private String content;
    private String puid;
    private String createName;
    private long insertTime;
    private long updateTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPuid() {
        return puid;
    }

    public String getCreateName() {
        return createName;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
