/*
 * A standalone response to a checksum check: the result flag and message, whether the file is
 * stored already, and the stored entry.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The cloud disk's answer to a checksum check: whether the file is stored already, and its
 * stored object.
 */
public class FileCrcResponse {
    private boolean result;
    private String msg;
    /**
     * When true, data describes the copy already stored.
     */
    private boolean exist;
    private CloudDiskFile1 data;

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isExist() {
        return exist;
    }

    public CloudDiskFile1 getData() {
        return data;
    }
}
