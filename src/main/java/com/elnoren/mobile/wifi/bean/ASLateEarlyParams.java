/*
 * Carries what LateEarlyListActivity needs through the "params" intent extra. lateEntry picks late
 * or leave early, orgId is the department, and time is the day in milliseconds.
 */
package com.elnoren.mobile.wifi.bean;

import java.io.Serializable;

/**
 * What the late and leave-early list shows: late or leave-early entries, of a day or a longer
 * span, the department and the time.
 */
public class ASLateEarlyParams implements Serializable {

    /**
     * true selects kind 4 and the late title; false selects kind 5 and the leave-early title.
     */
    private boolean lateEntry;
    private boolean dailyEntry;
    private int orgId;
    /**
     * Milliseconds; the list activity formats the header date from it and sends it to load.
     */
    private long time;

    public boolean isLateEntry() {
        return lateEntry;
    }

    public void setLateEntry(boolean lateEntry) {
        this.lateEntry = lateEntry;
    }

    public void setDailyEntry(boolean dailyEntry) {
        this.dailyEntry = dailyEntry;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
