/*
 * Holds a resource's cataid and key and carries them between Android components as a Parcelable.
 * writeToParcel writes the two strings in a fixed order, the Parcel constructor reads them back in
 * that order, and CREATOR builds new instances from that stream.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cataid and key of a column item's resource, used to match it against the user's resources.
 */
public class TagInfo implements Parcelable {
    public String cataid;
    public String key;

    public TagInfo() {
    }

    /**
     * Reads cataid before key, matching writeToParcel. A field added on one side must go in at the
     * same place on the other, or every later string lands in the wrong field.
     */
    public TagInfo(Parcel in) {
        cataid = in.readString();
        key = in.readString();
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataid);
        dest.writeString(key);
    }
}
