/*
 * Carries three string values, author, Special and liveTime, between Android components through a
 * Parcel. The constructor reads them in the same order writeToParcel writes them, and CREATOR
 * passes each unparceling request to that constructor.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资源
 */
public class ResourceInfo implements Parcelable {
    public String author;
    public String Special;
    public String liveTime;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would shift values into the wrong fields.
     */
    public ResourceInfo(Parcel in) {
        author = in.readString();
        Special = in.readString();
        liveTime = in.readString();
    }

    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel in) {
            return new ResourceInfo(in);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };

    public String getAuthor() {
        return author;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public String getSpecial() {
        return Special;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public void setSpecial(String special) {
        Special = special;
    }

    @Override
    public int describeContents() {
        // Zero means no special contents, such as file descriptors, are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(Special);
        dest.writeString(liveTime);
    }
}
