/*
 * A mutable local record of one to-do with plain accessors for every field; the schedule list
 * reads these by account and shows them by title. The label is kept twice, as the number lableId
 * and as the text lable, and nothing here keeps the two in step, so a caller changing one must
 * change the other.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A to-do: its local id (cid), its id on the to-do server (sid, 0 until the server assigns one),
 * its pending sync work (doType) and the label it carries.
 */
public class ScheduleInfo {

    private int cid;
    /**
     * Starts at 0 on a new object, the value the description gives for a to-do the server has not
     * yet numbered.
     */
    private int sid;
    private String account;
    private String title;
    private int donestate;
    /**
     * Starts at 0 until a caller records sync work on the to-do.
     */
    private int doType;
    private int lableId;
    private String lable;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDonestate() {
        return donestate;
    }

    public void setDonestate(int donestate) {
        this.donestate = donestate;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }
}
