/*
 * Pairs one AttendanceRules schedule with a list of schedule groups. Both fields have getters only
 * and stay null when the answer leaves them out.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.AttendanceRules;
import com.elnoren.mobile.wifi.bean.AttendanceScheduleGroup;

import java.util.List;

/**
 * A department's attendance rules: its schedule and its schedule groups, either may be missing.
 */
public class AttendanceRulesBean {

    private AttendanceRules attendSchedule;
    /**
     * May be null or empty; a caller checking for any group must allow for both.
     */
    private List<AttendanceScheduleGroup> attendScheduleGroup;

    public AttendanceRules getAttendSchedule() {
        return attendSchedule;
    }

    public List<AttendanceScheduleGroup> getAttendScheduleGroup() {
        return attendScheduleGroup;
    }
}
