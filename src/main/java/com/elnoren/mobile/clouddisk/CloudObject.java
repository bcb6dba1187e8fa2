/*
 * A data holder for a stored cloud object: its fetch address, readable through getHttp, and a
 * video poster address that is only written.
 */
package com.elnoren.mobile.clouddisk;

/**
 * A stored object of the cloud disk: where it can be fetched over HTTP.
 */
public class CloudObject {
    private String http;

    public String getHttp() {
        return http;
    }

    /** The picture shown before the video plays. */
    private String screenshot;

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

}
