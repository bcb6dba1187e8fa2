/*
 * A to-do bean in the server's shape, with the to-do itself held as JSON text in content rather
 * than as fields. isFinished and clientSource can be set but not read, and isDeleted only read, so
 * it is filled only by parsing a server answer.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A to-do as the to-do server sends and takes it: its server id, the local cid, the to-do as JSON
 * content and the sync work to do on it.
 */
public class ServerScheduleData {

    private int id;
    /**
     * Ties a server record back to the local ScheduleInfo cid.
     */
    private int cId;
    private String content;
    private int isFinished;
    private int doType;
    private int clientSource;
    private int isDeleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public int getIsDeleted() {
        return isDeleted;
    }
}
