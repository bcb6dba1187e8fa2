/*
 * Extra display data for a recommendation held as three strings, parceled in the fixed order
 * isFocus, avatar, duration; the Parcel constructor and writeToParcel must keep that order in step
 * or fields come back swapped.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherInfo implements Parcelable {

    /**
     * isFocus is kept as the string received, not as a boolean, and is parceled as a string.
     */
    public String isFocus;
    public String avatar;
    public String duration;

    public OtherInfo(Parcel in) {
        isFocus = in.readString();
        avatar = in.readString();
        duration = in.readString();
    }

    public static final Creator<OtherInfo> CREATOR = new Creator<OtherInfo>() {
        @Override
        public OtherInfo createFromParcel(Parcel in) {
            return new OtherInfo(in);
        }

        @Override
        public OtherInfo[] newArray(int size) {
            return new OtherInfo[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public String getDuration() {
        return duration;
    }

    public String getIsFocus() {
        return isFocus;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isFocus);
        dest.writeString(avatar);
        dest.writeString(duration);
    }
}
