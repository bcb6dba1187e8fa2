/*
 * A stored reminder with a fixed id and kind. Only operation can change after construction, for
 * example from 0 to 3 once the reminder has been shown.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * An attendance reminder kept on the device: its kind (1: a new-attendance reminder) and what was
 * done with it (3: shown, 0: none).
 */
public class RemindInfo {

    private long id;
    private int remindType;
    private int operation;

    /**
     * All three values are required up front; there is no empty constructor.
     */
    public RemindInfo(long id, int remindType, int operation) {
        this.id = id;
        this.remindType = remindType;
        this.operation = operation;
    }

    public long getId() {
        return id;
    }

    public int getRemindType() {
        return remindType;
    }

    public int getOperation() {
        return operation;
    }

    /**
     * The only mutable field; id and remindType stay as constructed.
     */
    public void setOperation(int operation) {
        this.operation = operation;
    }
}
