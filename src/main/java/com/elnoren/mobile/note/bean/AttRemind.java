/*
 * Ties a note to a device reminder: remindId records which reminder was scheduled, remindBean
 * holds its details, and creatTime has only a getter.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.reminder.bean.RemindBean;

/**
 * A reminder attached to a note: the id of the reminder set on the device (0 while none is), and
 * the reminder still to be set.
 */
public class AttRemind {
    private long remindId;
    private long creatTime;
    private RemindBean remindBean;

    public long getRemindId() {
        return remindId;
    }

    /**
     * Set this once the reminder is scheduled; until then it keeps its 0 default.
     */
    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }
}
