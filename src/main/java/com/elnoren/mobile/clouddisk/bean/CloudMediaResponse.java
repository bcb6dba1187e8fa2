/*
 * A standalone response (not a CloudBaseResponse) that pairs the result flag with the playback
 * addresses.
 */
package com.elnoren.mobile.clouddisk.bean;

import com.elnoren.mobile.clouddisk.CloudVideoObject;

/** The cloud disk's answer on where a stored media file plays from. */
public class CloudMediaResponse {
    /**
     * The data is meaningful only when this is true.
     */
    private boolean result;
    private CloudVideoObject data;

    public boolean getResult() {
        return result;
    }

    public CloudVideoObject getData() {
        return data;
    }
}
