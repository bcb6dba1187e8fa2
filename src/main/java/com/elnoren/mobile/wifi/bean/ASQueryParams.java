/*
 * Plain holder of the values for an attendance-rules request: a date-time string, the department
 * id, a numeric user id and the enc signature. Each value is set and read through its own setter
 * and getter.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * What the attendance rules are asked for with: the time, the department, the user and the
 * request's signature.
 */
public class ASQueryParams {

    private String dateTime;
    private int deptId;
    private int uid;
    /**
     * Kept as the caller computes it; this class neither builds nor checks the signature.
     */
    private String enc;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getEnc() {
        return enc;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }
}
