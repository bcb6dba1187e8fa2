/*
 * Mutable record tying a person's uid to a department id and a root department id within the unit
 * whose id is fid; here fid is an int, while ContactPersonInfo keeps fid as a string, so comparing
 * the two needs a conversion.
 */
package com.elnoren.study.contacts;

/**
 * A person's place in a department of a unit (fid).
 */
public class PersonsDeptsInfo {
    private int fid;
    private String uid;
    private int deptid;
    private int rootDeptid;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDeptid() {
        return deptid;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public void setRootDeptid(int rootDeptid) {
        this.rootDeptid = rootDeptid;
    }
}
