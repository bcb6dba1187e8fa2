/*
 * Parcelable pair of an id string and a count, written and read back in that order.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendCount implements Parcelable {

    public String id;
    public long count;

    public RecommendCount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // writeLong keeps all 64 bits, so counts beyond the int range survive the round trip. It
        // must stay paired with readLong in the constructor.
        dest.writeLong(this.count);
    }

    public RecommendCount(Parcel in) {
        this.id = in.readString();
        this.count = in.readLong();
    }

    public static final Creator<RecommendCount> CREATOR = new Creator<RecommendCount>() {
        @Override
        public RecommendCount createFromParcel(Parcel source) {
            return new RecommendCount(source);
        }

        @Override
        public RecommendCount[] newArray(int size) {
            return new RecommendCount[size];
        }
    };
}
