/*
 * A plain mutable bean whose cid, sid and doType follow the same scheme as ScheduleInfo; a new
 * instance has sid 0 and doType 0 until they are set.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A to-do label: its local id (cid), its id on the to-do server (sid) and its pending sync work.
 */
public class ScheduleLabelInfo {

    private int cid;
    private int sid;
    private String account;
    /**
     * The label's display text, null until set.
     */
    private String labelname;
    private int doType;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }
}
