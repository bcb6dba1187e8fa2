/*
 * Read-only schedule values with getters only. scheduleNum and punchCountStatus default to 0.
 * punchTimes stays null when nothing sets it.
 */
package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * A department's attendance schedule: how many shifts a day (1 or 2), whether punches are counted
 * (punchCountStatus 1) and the time of each punch of the day, "HH:mm", clock-in and clock-out of
 * each shift in turn.
 */
public class AttendanceRules {

    private int scheduleNum;
    private int punchCountStatus;
    private List<String> punchTimes;

    public int getScheduleNum() {
        return scheduleNum;
    }

    public int getPunchCountStatus() {
        return punchCountStatus;
    }

    /**
     * Each entry is an "HH:mm" string; the list is returned as stored.
     */
    public List<String> getPunchTimes() {
        return punchTimes;
    }
}
