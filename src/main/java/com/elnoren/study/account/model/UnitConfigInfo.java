/*
 * Serializable so Account can write its unit list into a parcel; only the unit id is kept.
 */
package com.elnoren.study.account.model;

import java.io.Serializable;

/**
 * One unit (school or library) that the account belongs to.
 */
public class UnitConfigInfo implements Serializable {
    private String fid;

    public String getFid() {
        return fid;
    }
}
