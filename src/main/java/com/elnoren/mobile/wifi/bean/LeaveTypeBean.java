/*
 * Read-only leave kind, with its name, count and duration; a double duration allows fractions such
 * as 1.5.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * One kind of leave in the attendance statistics: its name, how many times it was taken and for
 * how long.
 */
public class LeaveTypeBean {

    private String tname;
    private int number;
    private double duration;

    public String getTname() {
        return tname;
    }

    public int getNumber() {
        return number;
    }

    public double getDuration() {
        return duration;
    }
}
