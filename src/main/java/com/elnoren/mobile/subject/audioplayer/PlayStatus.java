/*
 * Carries one snapshot of the player (audio id, status code, position and duration) across
 * component boundaries as a Parcelable.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of the audio player that pages are told: what plays and where it stands.
 */
public class PlayStatus implements Parcelable {
    public String audioId;
    public int status;
    public long position;
    public long duration;

    public PlayStatus() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: string, int, long, long.
     * Changing one side alone shifts every following read into the wrong field.
     */
    protected PlayStatus(Parcel in) {
        audioId = in.readString();
        status = in.readInt();
        position = in.readLong();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioId);
        dest.writeInt(status);
        dest.writeLong(position);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayStatus> CREATOR = new Creator<PlayStatus>() {
        @Override
        public PlayStatus createFromParcel(Parcel in) {
            return new PlayStatus(in);
        }

        @Override
        public PlayStatus[] newArray(int size) {
            return new PlayStatus[size];
        }
    };
}
