/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every copy rebuilt from a parcel is a fresh empty object.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The discussion group part of a course card in chat, handed on with the card between screens.
 */
public class GroupDiscussParm implements Parcelable {

    public GroupDiscussParm() {
    }

    protected GroupDiscussParm(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR still has to exist for Android to rebuild the object from a parcel.
     */
    public static final Creator<GroupDiscussParm> CREATOR = new Creator<GroupDiscussParm>() {
        @Override
        public GroupDiscussParm createFromParcel(Parcel in) {
            return new GroupDiscussParm(in);
        }

        @Override
        public GroupDiscussParm[] newArray(int size) {
            return new GroupDiscussParm[size];
        }
    };
}
