/*
 * Collects the values for one automatic punch. It records whether rules exist and whether a punch
 * should be made. It also holds whether the punch goes over Wi-Fi, the schedule seq, the address
 * and coordinates, and the Wi-Fi name and MAC. automic starts at 1 and has no setter, so every
 * instance reports 1.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * What an automatic clock-in carries from the rules to the server: clock-in or clock-out, its
 * place in the schedule, where the device is and the Wi-Fi it is on.
 */
public class QuickPunchParams {

    /**
     * Setter only; nothing in this class reads it back.
     */
    private boolean hasAttendanceRules;
    private boolean punchCard;
    private boolean wifiPunch;
    /**
     * The punch's place in the day's schedule.
     */
    private int seq;
    private String address;
    /**
     * A single string, not separate latitude and longitude fields.
     */
    private String latLng;
    private String wifiName;
    private String wifiMac;
    /** 1: the punch is made by the app, not by a tap of the user. */
    private int automic = 1;

    public void setHasAttendanceRules(boolean hasAttendanceRules) {
        this.hasAttendanceRules = hasAttendanceRules;
    }

    public boolean isPunchCard() {
        return punchCard;
    }

    public void setPunchCard(boolean punchCard) {
        this.punchCard = punchCard;
    }

    public boolean isWifiPunch() {
        return wifiPunch;
    }

    public void setWifiPunch(boolean wifiPunch) {
        this.wifiPunch = wifiPunch;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public int getAutomic() {
        return automic;
    }
}
