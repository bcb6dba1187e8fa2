/*
 * A parcelable live-control setting with an int id, a camera-switch flag and an int enable value.
 * It has read-only accessors, and the public fields are set directly.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveControlConfig implements Parcelable {
    
    public int liveId;
    public boolean switchCamera;
    public int enable;

    public int getLiveId() {
        return liveId;
    }

    public boolean isSwitchCamera() {
        return switchCamera;
    }

    public int getEnable() {
        return enable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.liveId);
        // Parcel has no boolean write here, so the flag travels as an int, 1 for true and 0 for
        // false. The constructor treats only 1 as true, so any other int reads back as false.
        dest.writeInt(this.switchCamera ? 1 : 0);
        dest.writeInt(this.enable);
    }

    public LiveControlConfig() {
    }

    public LiveControlConfig(Parcel in) {
        this.liveId = in.readInt();
        this.switchCamera = in.readInt() == 1;
        this.enable = in.readInt();
    }

    public static final Parcelable.Creator<LiveControlConfig> CREATOR = new Parcelable.Creator<LiveControlConfig>() {
        @Override
        public LiveControlConfig createFromParcel(Parcel source) {
            return new LiveControlConfig(source);
        }

        @Override
        public LiveControlConfig[] newArray(int size) {
            return new LiveControlConfig[size];
        }
    };
}
