/*
 * Models a recycle-bin entry as a Parcelable holding a type string plus either a Topic or a
 * TopicFolder. dataType says which of the two applies. The other reference can be null, which
 * Parcel's writeParcelable and readParcelable both handle. The Parcel constructor must read in the
 * same order that writeToParcel writes: the type, then the topic, then the folder.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a group's recycle bin: what kind of thing was deleted, "folder" or "topic", and the
 * folder or topic itself.
 */
public class TopicRecycleInfo implements Parcelable {

    private String dataType;
    private Topic topic;
    private TopicFolder folder;

    public TopicRecycleInfo() {
    }

    protected TopicRecycleInfo(Parcel in) {
        dataType = in.readString();
        // Each nested object is read with its own class's loader so that Parcel can find its
        // CREATOR. The topic comes back through Topic's JSON round trip.
        topic = in.readParcelable(Topic.class.getClassLoader());
        folder = in.readParcelable(TopicFolder.class.getClassLoader());
    }

    public String getDataType() {
        return dataType;
    }

    public Topic getTopic() {
        return topic;
    }

    public TopicFolder getFolder() {
        return folder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads. Moving one line would feed a topic's
        // data to the folder reader.
        dest.writeString(dataType);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(folder, flags);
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
