/*
 * Plain holder of a folder's name and sort value, exposed only through getters, so nothing here
 * writes them.
 */
package com.elnoren.mobile.group.widget;

/**
 * A folder the user sorts groups into: its name and its place in the user's list.
 */
public class GroupFolder {
    private String name;
    private int sort;

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }
}
