/*
 * Holds a unit's department list as the server sends it; the class has getters only, so its values
 * come from parsing.
 */
package com.elnoren.study.contacts;

import com.fanzhou.to.DeptUnit;

import java.util.List;

/**
 * The departments of a unit as the server lists them, with the list's md5 code and the time it
 * last changed.
 */
public class ListContactsDepartmentInfo {
    /**
     * The list's md5 code, per the class comment; this class only stores it and compares nothing.
     */
    private String mcode;
    private DeptUnit unit;
    private List<ContactsDepartmentInfo> depts;
    private long lastUpdateTime;

    public String getMcode() {
        return mcode;
    }

    public DeptUnit getUnit() {
        return unit;
    }

    public List<ContactsDepartmentInfo> getDepts() {
        return depts;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
