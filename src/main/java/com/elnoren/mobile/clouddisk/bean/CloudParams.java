package com.elnoren.mobile.clouddisk.bean;

import java.io.Serializable;

/**
 * How the cloud disk opens: whether folders can be entered, whether the title is clickable and
 * which disk (0: the user's own).
 */
public class CloudParams implements Serializable {
    private int folderEnable;
    private int titleClickAble;
    private int cloudType;

    public int getFolderEnable() {
        return folderEnable;
    }

    public int getTitleClickAble() {
        return titleClickAble;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    /** The unit whose disk opens (cloudType 1). */
    private String fid;

    public String getFid() {
        return fid;
    }

    /** The file to save to the cloud disk; not serialized, as its class is Parcelable only. */
    private transient CloudDiskFile1 cloudDiskFile;

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }
}
