/*
 * Holds one punch as sent to or read from the server. Most fields are written through setters when
 * building a punch. duty, seq, valid, uid, clockinDate and datetime can be read back, for example
 * uid and datetime for the statistics rows. valid has a getter only and no setter here.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * One clock-in or clock-out: when and where it was made, over which Wi-Fi, by whom, on which
 * device; duty 1 is a clock-in and 2 a clock-out, seq its place in the day's schedule, valid 1
 * when the server counts it.
 */
public class PunchRecord {

    private String wifiName;
    private String wifiMac;
    /**
     * Read back through getDuty together with seq to place a punch in the schedule.
     */
    private int duty;
    private int seq;
    private int valid;
    private String clockinAddress;
    /**
     * inserttime, updatetime and clockinDate are longs, while datetime is kept as text.
     */
    private long inserttime;
    private int automatic;
    private long updatetime;
    /**
     * Department and user ids are strings here, unlike the int ids in ASQueryParams.
     */
    private String deptId;
    /**
     * StatisticsListAdapter prints this as the first part of a punch row.
     */
    private String uid;
    private long clockinDate;
    /**
     * StatisticsListAdapter prints this after the uid and two spaces.
     */
    private String datetime;
    private String clockinLngLat;
    private String device;
    private String msign;

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getValid() {
        return valid;
    }

    public void setClockinAddress(String clockinAddress) {
        this.clockinAddress = clockinAddress;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public void setAutomatic(int automatic) {
        this.automatic = automatic;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getClockinDate() {
        return clockinDate;
    }

    public void setClockinDate(long clockinDate) {
        this.clockinDate = clockinDate;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setClockinLngLat(String clockinLngLat) {
        this.clockinLngLat = clockinLngLat;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setMsign(String msign) {
        this.msign = msign;
    }
}
