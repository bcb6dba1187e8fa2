/*
 * Bean for one unit in a read list. id, icon and configSort have only setters, so code here can
 * write but not read them. name and count have both a getter and a setter.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A unit outside the sender's own that read a notice: its name, icon and how many of it read.
 */
public class ExternalReadListInfo {
    private String id;
    private String icon;
    private String name;
    private int count;
    private String configSort;

    public void setId(String id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setConfigSort(String configSort) {
        this.configSort = configSort;
    }
}
