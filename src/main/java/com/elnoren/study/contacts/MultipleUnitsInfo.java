/*
 * Pair of a unit's id and name with getters only, so its values come from parsing.
 */
package com.elnoren.study.contacts;

/**
 * A unit the user belongs to.
 */
public class MultipleUnitsInfo {
    private String fid;
    private String name;

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }
}
