/*
 * A parcelable holding two int settings, camera and closeLive, with getters only. They are
 * parceled in declaration order.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveFunConfig implements Parcelable {
    public int camera;
    public int closeLive;

    public int getCamera() {
        return camera;
    }

    public int getCloseLive() {
        return closeLive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.camera);
        dest.writeInt(this.closeLive);
    }

    public LiveFunConfig() {
    }

    public LiveFunConfig(Parcel in) {
        this.camera = in.readInt();
        this.closeLive = in.readInt();
    }

    public static final Parcelable.Creator<LiveFunConfig> CREATOR = new Parcelable.Creator<LiveFunConfig>() {
        @Override
        public LiveFunConfig createFromParcel(Parcel source) {
            return new LiveFunConfig(source);
        }

        @Override
        public LiveFunConfig[] newArray(int size) {
            return new LiveFunConfig[size];
        }
    };
}
