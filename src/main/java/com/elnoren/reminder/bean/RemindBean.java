/*
 * Plain holder of a reminder's id and time; the id stays 0 until setId is called.
 */
package com.elnoren.reminder.bean;

/** A reminder to be set on the device: its time and, once set, its id. */
public class RemindBean {
    private long id;
    private long remindTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRemindTime() {
        return remindTime;
    }
}
