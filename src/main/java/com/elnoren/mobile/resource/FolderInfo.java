/*
 * Read-only folder bean; ResourceClassBridge fills it from a resource's content JSON, and only
 * getters expose the fields.
 */
package com.elnoren.mobile.resource;

/**
 * A folder of the user's resource list: its id (cfid), name and the owner's person id (cpi).
 */
public class FolderInfo {
    private String cfid;
    private String folderName;
    private String cpi;

    public String getCfid() {
        return cfid;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getCpi() {
        return cpi;
    }
}
