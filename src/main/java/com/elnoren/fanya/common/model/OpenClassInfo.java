/*
 * A class in session, read only through getters: the shown code sets none of its fields, so they
 * are filled from outside the class. sfdp, sffxs, filepath and filetype match the fields of
 * CourseProjectorScreenInfo, and synLive and liveData describe the live stream.
 */
package com.elnoren.fanya.common.model;

/**
 * A class in session: who teaches it (uid), its lesson (bsid), whether it has begun, the file
 * cast, and its live stream.
 */
public class OpenClassInfo {
    private int id;
    private String uid;
    private int bsid;
    private String clazzid;
    private int isbegins;
    private int sxs;
    private int sffxs;
    private int sfdp;
    private int synLive;
    private String liveData;
    private String filepath;
    private String filetype;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public int getBsid() {
        return bsid;
    }

    public String getClazzid() {
        return clazzid;
    }

    public int getIsbegins() {
        return isbegins;
    }

    /** 0: the slides show in the chat; otherwise on their own screen. */
    public int getSxs() {
        return sxs;
    }

    public int getSffxs() {
        return sffxs;
    }

    public int getSfdp() {
        return sfdp;
    }

    public int getSynLive() {
        return synLive;
    }

    public String getLiveData() {
        return liveData;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }
}
