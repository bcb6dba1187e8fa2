/*
 * Holds one rewarding user's ids, name, photo, school, sex and fee as plain fields. Setters fill
 * every field, but only the name has a getter in this class.
 */
package com.elnoren.mobile.group.bean;

/**
 * A user who rewarded a note, as the reward list gives it.
 */
public class RewardListUserBean {

    /**
     * uid is an int, while fid and puid are kept as strings.
     */
    private int uid;
    private String name;
    private String fid;
    private String photo;
    private String puid;
    private String schoolName;
    private int sex;
    private String fee;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
