/*
 * A cloud disk entry bean with plain getters and setters, used for both files and folders. Its
 * Parcelable form does not write field by field: writeToParcel puts the whole object in as one
 * JSON string through JsonParser, and CREATOR parses that string back. The nested parent and
 * shareInfo therefore travel together with the entry. Adding a field needs no parcel code, only
 * whatever the JSON parser can map.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;

/**
 * A file or folder of the cloud disk; isfile tells which.
 */
public class CloudDiskFile1 implements Parcelable {
    /** The kinds of entry that filetype names. */
    public enum RES_TYPE {
        SPEED_CLASS
    }

    /** The kinds of folder that restype names. */
    public enum FOLDER_TYPE {
        RES_TYPE_YUNPAN_FOLDER, RES_TYPE_YUNPAN_SHARED_RWFOLDER
    }

    /**
     * The folder chooser gives its made-up root the value "0".
     */
    private String resid;
    private String objectId;
    private String cfid;
    private String name;
    private String filepath;
    private String filetype;
    private String extinfo;
    private String parentPath;
    private String puid;
    /**
     * Holds a FOLDER_TYPE constant name as text; the chooser stores RES_TYPE_YUNPAN_FOLDER.name()
     * here.
     */
    private String restype;
    /**
     * Kept as text, not a number, as delivered.
     */
    private String size;
    private String suffix;
    private String crc;
    private String cloudUserId;
    private int cloudType;
    private int topsort;
    /**
     * False marks a folder; the folder chooser offers only entries with this flag false.
     */
    private boolean isfile;
    /**
     * Another entry, set through setParent and read back through getParentFolder, so entries can
     * be chained upward.
     */
    private CloudDiskFile1 parent;
    private FolderShare shareInfo;

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setCfid(String cfid) {
        this.cfid = cfid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setCloudUserId(String cloudUserId) {
        this.cloudUserId = cloudUserId;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public int getTopsort() {
        return topsort;
    }

    public boolean isIsfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public CloudDiskFile1 getParentFolder() {
        return parent;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setParent(CloudDiskFile1 parent) {
        this.parent = parent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single string holds the whole bean, so the reader must read exactly one string. Any
        // object reachable from the fields goes into that same JSON.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<CloudDiskFile1> CREATOR = new Parcelable.Creator<CloudDiskFile1>() {
        @Override
        public CloudDiskFile1 createFromParcel(Parcel source) {
            // Builds a fresh instance from the JSON, so the receiver never gets the sender's
            // object or its parent chain by reference.
            return JsonParser.get().fromJson(source.readString(), CloudDiskFile1.class);
        }

        @Override
        public CloudDiskFile1[] newArray(int size) {
            return new CloudDiskFile1[size];
        }
    };
}
