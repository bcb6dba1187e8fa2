/*
 * Wraps one receiver of any type, fixed at construction, so readers must test the type of getObj.
 */
package com.elnoren.mobile.notify.bean;

/**
 * One chosen receiver: a person, group, department or class.
 */
public class SelReceiverInfo {

    private final Object obj;

    public SelReceiverInfo(Object obj) {
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }
}
