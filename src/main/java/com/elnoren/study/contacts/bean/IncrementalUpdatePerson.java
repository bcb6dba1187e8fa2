/*
 * Carries one contact change as read-only values. type selects which fields matter: user for a
 * person change, and uid, uids, fid and the department ids for a membership change.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * One change of a unit's contacts: type "1" a person changed (user), type "2" a department
 * membership (uid, or several in uids) changed.
 */
public class IncrementalUpdatePerson {
    /**
     * A string, so compare it with equals against "1" or "2". The int ids read 0 when they were
     * never set.
     */
    private String type;
    private String uid;
    private String uids;
    private int fid;
    private int deptid;
    private int rootDeptid;
    private ContactPersonInfo user;

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUids() {
        return uids;
    }

    public int getFid() {
        return fid;
    }

    public int getDeptid() {
        return deptid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public ContactPersonInfo getUser() {
        return user;
    }
}
