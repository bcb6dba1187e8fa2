/*
 * Holds only the answer's action string, read through getAction, which returns null until the
 * field is set.
 */
package com.elnoren.mobile.notify.bean;

/**
 * The server's answer to an uploaded notice or folder change: the action it took, such as delete.
 */
public class UploadResult {

    private String action;

    public String getAction() {
        return action;
    }
}
