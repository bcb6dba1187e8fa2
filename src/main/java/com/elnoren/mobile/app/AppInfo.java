/*
 * A Gson-mapped Parcelable bean: Gson fills its fields by their serialized names, and the parcel
 * form carries the three strings followed by a presence flag for otherConfigs.
 */
package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A web app the user can open from the resource list: its id, name and address.
 */
public class AppInfo implements Parcelable {
    /**
     * Gson reads "appId" or "appid" and always writes "appId"; name likewise also accepts
     * "appname".
     */
    @SerializedName(value = "appId", alternate = "appid")
    public String appId;
    @SerializedName(value = "name", alternate = "appname")
    public String name;
    public String url;
    /** The app's settings from its maker, as the server lists them. */
    public OtherConfigs otherConfigs;

    public AppInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any change to one side must be mirrored
     * in the other.
     */
    public AppInfo(Parcel in) {
        appId = in.readString();
        name = in.readString();
        url = in.readString();
        // A nonzero flag means otherConfigs was present; only creatorPuid travels, so any field
        // added to OtherConfigs must be added to both parcel methods.
        if (in.readInt() != 0) {
            otherConfigs = new OtherConfigs();
            otherConfigs.creatorPuid = in.readString();
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public OtherConfigs getOtherConfigs() {
        return otherConfigs;
    }

    /** Who made the app. */
    public static class OtherConfigs {
        public String creatorPuid;

        public String getCreatorPuid() {
            return creatorPuid;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeString(url);
        // Writes 1 when otherConfigs exists and 0 when it is null; the constructor reads this flag
        // before deciding whether to read creatorPuid.
        dest.writeInt(otherConfigs != null ? 1 : 0);
        if (otherConfigs != null) {
            dest.writeString(otherConfigs.creatorPuid);
        }
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
