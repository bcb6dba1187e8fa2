/*
 * Holds one queued notice change as plain fields with a getter and setter each and no logic: the
 * row id, a status, the insert time, the notice's idCode, its top and isread flags, the folder it
 * is filed in and sendTag. Nothing is validated, so an unset int field reads 0 and an unset idCode
 * reads null. A reader can't tell a field left at its default from one set to 0.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A change to a notice made on this device (read, pinned, moved, deleted) that waits to be sent to the server.
 */
public class NoticeOperInfo {

    private int id;
    private int status;
    private long insert_time;
    private String idCode;
    private int top;
    private int isread;
    private int folderId;
    private int sendTag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }
}
