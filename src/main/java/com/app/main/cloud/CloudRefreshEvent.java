/*
 * The no-argument form leaves getFile null; the other holds the given file as is.
 */
package com.app.main.cloud;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

/**
 * Posted on the event bus when the cloud disk changed: the lists reload, and a renamed file, when
 * the event carries one, takes its new name.
 */
public class CloudRefreshEvent {
    private CloudDiskFile1 file;

    public CloudRefreshEvent() {
    }

    public CloudRefreshEvent(CloudDiskFile1 file) {
        this.file = file;
    }

    public CloudDiskFile1 getFile() {
        return file;
    }
}
