/*
 * Holds one queued folder change as plain fields with a getter and setter each and no logic or
 * checks: the row id, a status, the time it was queued, pid, the folder's name, its pin flag and
 * its position. Every value, a null name included, is stored as given. The code that writes and
 * reads these fields gives status, top and order their meaning.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A change to a notice folder made on this device (renamed, pinned, ordered, deleted) that waits to be sent to the server.
 */
public class NoticeFolderOperInfo {

    private int id;
    private int status;
    private long insert_time;
    private int pid;
    private String folderName;
    private int top;
    private int order;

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

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
