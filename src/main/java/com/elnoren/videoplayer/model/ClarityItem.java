/*
 * Carries a clarity's name and url, and lets Android pass it between components in a Parcel.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playback clarity (definition) of a video, carried in an episode's clarity list.
 */
public class ClarityItem implements Parcelable {
    private String name;
    private String url;

    public ClarityItem() {
    }

    /**
     * Reads name, then url, the same order in which writeToParcel writes them; changing one order
     * without the other swaps the two fields.
     */
    protected ClarityItem(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    /** What the viewer sees, such as "HD". */
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    /**
     * Android looks up this static CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<ClarityItem> CREATOR = new Creator<ClarityItem>() {
        @Override
        public ClarityItem createFromParcel(Parcel in) {
            return new ClarityItem(in);
        }

        @Override
        public ClarityItem[] newArray(int size) {
            return new ClarityItem[size];
        }
    };
}
