/*
 * Holds a device's address, name and last session time and carries them between screens as a
 * Parcelable. The parcel constructor must read the fields in exactly the order writeToParcel
 * writes them (ip, pcname, then lastSessionTime), or values land in the wrong fields.
 */
package com.elnoren.mobile.projector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A classroom PC that announces itself on the LAN for projection; parsed from its JSON announcement.
 */
public class Device implements Parcelable {

    /**
     * There is no setter, so a Device made with the empty constructor keeps ip null until
     * something fills the field directly.
     */
    private String ip;
    private String pcname;
    private long lastSessionTime;

    public Device() {
    }

    protected Device(Parcel in) {
        ip = in.readString();
        pcname = in.readString();
        lastSessionTime = in.readLong();
    }

    public String getIp() {
        return ip;
    }

    public String getPcname() {
        return pcname;
    }

    public void setPcname(String pcname) {
        this.pcname = pcname;
    }

    public long getLastSessionTime() {
        return lastSessionTime;
    }

    public void setLastSessionTime(long lastSessionTime) {
        this.lastSessionTime = lastSessionTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the result is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(pcname);
        dest.writeLong(lastSessionTime);
    }

    /**
     * Android uses this to rebuild a Device from a parcel, for example when one is read back from
     * an intent extra.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
