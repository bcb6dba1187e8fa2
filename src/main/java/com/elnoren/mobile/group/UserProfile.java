/*
 * Models a user profile as a Serializable bean with getters only, so its values can only come from
 * deserialization or reflection. All fields are Strings or ints, which Java can serialize. No
 * serialVersionUID is declared, so Java works one out from the class's shape: adding, removing or
 * renaming a field changes it, and copies stored earlier will then fail to read.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A user's profile as the server gives it: ids, name, invite code, the QR card's link and the
 * person's details (sex, picture, unit, department, phone, email and school).
 */
public class UserProfile implements Serializable {
    private String uid;
    private String puid;
    private String name;
    private String inviteCode;
    private String qrcodeUrl;
    /**
     * A raw int with no mapping here; what each value means is left to the code that reads it.
     */
    private int sex;
    private String pic;
    /**
     * Read only as text, like the other ids here.
     */
    private String fid;
    private String dept;
    private String phone;
    private String email;
    private String schoolname;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public int getSex() {
        return sex;
    }

    public String getPic() {
        return pic;
    }

    public String getFid() {
        return fid;
    }

    public String getDept() {
        return dept;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
