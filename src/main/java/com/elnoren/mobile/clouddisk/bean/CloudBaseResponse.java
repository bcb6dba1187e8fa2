/*
 * The base of the cloud disk response beans, carrying the result flag and the message for
 * subclasses and callers to read.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The cloud disk server's answer to a change: whether it was done, and its message.
 */
public class CloudBaseResponse {
    private boolean result;
    private String msg;

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
