/*
 * Model of one contact, filled from JSON and used for friends, group members and readers of a
 * notice. It is Parcelable but writes itself as a single JSON string through the app's JsonParser,
 * and the creator parses that string back, so the parcel carries whatever that string holds and
 * there is no per-field order to keep in step between writing and reading. ContactPersonGroup
 * places a person by headPinyin and sorts people by getShowName.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.flower.UserFlowerData;
import app.common.json.JsonParser;

/**
 * A contact person: a friend, a group member or a reader of a notice.
 */
public class ContactPersonInfo implements Parcelable {
    private String id;
    private String uid;
    private String puid;
    private String name;
    private String pic;
    private String phone;
    private String email;
    /**
     * Head letter that ContactPersonGroup files the person under; this class has no setter for it.
     */
    private String headPinyin;
    private String fid;
    private String dept;
    private String schoolname;
    private int sex;
    private int type;
    private int memberType;
    private int mute;
    /**
     * Role code returned by getManager, whose comment gives the values.
     */
    private int manager;
    /**
     * Group id, read through getGid further down.
     */
    private int gid;
    private int status;
    private int resCount;
    private long insertTime;
    private long readerTime;
    private long attentionTime;
    private UserFlowerData userFlowerData;

    public String getId() {
        return id;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadPinyin() {
        return headPinyin;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public int getMemberType() {
        return memberType;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getStatus() {
        return status;
    }

    public int getResCount() {
        return resCount;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public UserFlowerData getUserFlowerData() {
        return userFlowerData;
    }

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }

    public long getReaderTime() {
        return readerTime;
    }

    public void setAttentionTime(long attentionTime) {
        this.attentionTime = attentionTime;
    }

    /** The name to show for this person. */
    public String getShowName() {
        // Returns the name field as it is; ContactPersonGroup sorts by this value, so changing it
        // changes list order.
        return name;
    }

    /**
     * Gives the same result as getShowName(); the context is not read here.
     */
    public String getShowName(Context context) {
        return getShowName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only this one string goes into the parcel, and the creator reads exactly one string
        // back, so the two must change together.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<ContactPersonInfo> CREATOR = new Parcelable.Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel source) {
            // Reads back the single string written by writeToParcel and parses it into a new
            // instance.
            return JsonParser.get().fromJson(source.readString(), ContactPersonInfo.class);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };

    public int getGid() {
        return gid;
    }

    /** The role in a group: 5 the owner, 1 an admin, 0 a member. */
    public int getManager() {
        return manager;
    }
}
