/*
 * Parcelable model of the signed-in user, which AccountManager fills with Gson from the sign-in
 * service's JSON and which is otherwise changed through its setters. Parceling lists the fields in
 * one fixed order, nine strings, four ints, the isolated flag as an int and then the unit list,
 * and the reading constructor must keep exactly that order. A fresh instance has every string
 * null, which AccountManager reads as a guest.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: ids, name and profile as the sign-in service returns them.
 */
public class Account implements Parcelable {
    private String uid;
    /**
     * The id that marks sign-in: AccountManager treats null or empty as a guest and uses it as the
     * prefix of merge keys.
     */
    private String puid;
    private String fid;
    private String name;
    private String pic;
    private String schoolname;
    private String email;
    private String phone;
    private String studentcode;
    private int sex;
    private int rights;
    private int boundaccount;
    private int inputfid;
    private boolean isolated;
    /**
     * Units the account belongs to; null when none were set, and it stays null through a parcel.
     */
    private List<UnitConfigInfo> unitConfigInfos;

    public Account() {
    }

    protected Account(Parcel in) {
        uid = in.readString();
        puid = in.readString();
        fid = in.readString();
        name = in.readString();
        pic = in.readString();
        schoolname = in.readString();
        email = in.readString();
        phone = in.readString();
        studentcode = in.readString();
        sex = in.readInt();
        rights = in.readInt();
        boundaccount = in.readInt();
        inputfid = in.readInt();
        // Booleans travel as an int, 1 for true; any other value reads back as false.
        isolated = in.readInt() == 1;
        // The class loader is passed so the entries, written as Serializable objects, can be
        // rebuilt; a list written as null reads back as null.
        unitConfigInfos = in.readArrayList(UnitConfigInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(fid);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(schoolname);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(studentcode);
        dest.writeInt(sex);
        dest.writeInt(rights);
        dest.writeInt(boundaccount);
        dest.writeInt(inputfid);
        dest.writeInt(isolated ? 1 : 0);
        // Copies the list into an ArrayList before writing, and writes null as null so a missing
        // list round-trips.
        dest.writeList(unitConfigInfos == null ? null : new ArrayList<>(unitConfigInfos));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStudentcode() {
        return studentcode;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getBoundaccount() {
        return boundaccount;
    }

    public int getInputfid() {
        return inputfid;
    }

    /** True for a unit whose accounts are kept apart from the shared platform. */
    public boolean isIsolated() {
        return isolated;
    }

    public List<UnitConfigInfo> getUnitConfigInfos() {
        return unitConfigInfos;
    }
}
