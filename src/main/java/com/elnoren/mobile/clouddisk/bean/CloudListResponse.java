/*
 * One page of a folder listing, together with the folder's id, the share details and a count of
 * folders shared with the user.
 */
package com.elnoren.mobile.clouddisk.bean;

import java.util.List;

/**
 * A page of a folder's listing: its entries, the folder's id (curDir), its share and how many
 * folders are shared with the user.
 */
public class CloudListResponse extends CloudBaseResponse {
    /**
     * Can be null when the server sends no list; the folder chooser checks for that before
     * iterating.
     */
    private List<CloudDiskFile1> data;
    private String curDir;
    private int shareCount;
    private FolderShare shareInfo;

    public List<CloudDiskFile1> getData() {
        return data;
    }

    public void setData(List<CloudDiskFile1> data) {
        this.data = data;
    }

    public String getCurDir() {
        return curDir;
    }

    public int getShareCount() {
        return shareCount;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }
}
