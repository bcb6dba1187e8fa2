/*
 * A parcelable pair of a string live id and a nested LiveFunConfig, exposed through read-only
 * getters.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveControlParams implements Parcelable {
    public String liveId;
    public LiveFunConfig funConfig;

    public String getLiveId() {
        return liveId;
    }

    public LiveFunConfig getFunConfig() {
        return funConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveId);
        // writeParcelable records the nested object's class along with its data, so the reader
        // needs a class loader that can find LiveFunConfig. A null funConfig comes back as null.
        dest.writeParcelable(this.funConfig, flags);
    }

    public LiveControlParams() {
    }

    public LiveControlParams(Parcel in) {
        this.liveId = in.readString();
        this.funConfig = in.readParcelable(LiveFunConfig.class.getClassLoader());
    }

    public static final Parcelable.Creator<LiveControlParams> CREATOR = new Parcelable.Creator<LiveControlParams>() {
        @Override
        public LiveControlParams createFromParcel(Parcel source) {
            return new LiveControlParams(source);
        }

        @Override
        public LiveControlParams[] newArray(int size) {
            return new LiveControlParams[size];
        }
    };
}
