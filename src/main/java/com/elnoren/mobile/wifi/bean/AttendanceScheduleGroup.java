package com.elnoren.mobile.wifi.bean;

/**
 * A schedule group of a department's attendance rules; the clock-in only asks whether any is set.
 */
public class AttendanceScheduleGroup {
}
