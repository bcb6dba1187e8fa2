/*
 * Carries the parameters of a daily statistics detail screen as plain properties that start empty
 * or 0; being Serializable, one instance can be put whole into an Intent or Bundle and read back
 * on the other side.
 */
package com.elnoren.mobile.wifi.bean;

import java.io.Serializable;

/**
 * What a daily statistics detail screen shows: its title, the kind (leave 1, go out 2, overtime 3),
 * the day and the department.
 */
public class StatisticsParams implements Serializable {

    private String title;
    /**
     * The kind code from the class comment; the setter stores any int as given.
     */
    private int type;
    private long time;
    private int orgId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }
}
