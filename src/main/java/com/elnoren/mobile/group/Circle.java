/*
 * Parcels a circle's board id as a single string. The Parcel constructor reads back exactly what
 * writeToParcel writes, and bbsid has only a getter.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The circle (board) a topic belongs to.
 */
public class Circle implements Parcelable {

    private String bbsid;

    public Circle() {
    }

    /**
     * Reads the one string writeToParcel wrote; a null bbsid survives the round trip.
     */
    protected Circle(Parcel in) {
        bbsid = in.readString();
    }

    public String getBbsid() {
        return bbsid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
    }

    public static final Creator<Circle> CREATOR = new Creator<Circle>() {
        @Override
        public Circle createFromParcel(Parcel source) {
            return new Circle(source);
        }

        @Override
        public Circle[] newArray(int size) {
            return new Circle[size];
        }
    };
}
