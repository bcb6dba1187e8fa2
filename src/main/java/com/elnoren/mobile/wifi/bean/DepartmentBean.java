/*
 * Department id and name for the statistics picker, read-only.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * A department the attendance statistics can be shown for.
 */
public class DepartmentBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
