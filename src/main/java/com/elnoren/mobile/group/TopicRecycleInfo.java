package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a group's recycle bin: what kind of thing was deleted, "folder" or "topic".
 */
public class TopicRecycleInfo implements Parcelable {

    private String dataType;

    public TopicRecycleInfo() {
    }

    protected TopicRecycleInfo(Parcel in) {
        dataType = in.readString();
    }

    public String getDataType() {
        return dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataType);
    }

    public static final Creator<TopicRecycleInfo> CREATOR = new Creator<TopicRecycleInfo>() {
        @Override
        public TopicRecycleInfo createFromParcel(Parcel source) {
            return new TopicRecycleInfo(source);
        }

        @Override
        public TopicRecycleInfo[] newArray(int size) {
            return new TopicRecycleInfo[size];
        }
    };
}
