/*
 * An immutable pair of strings that can be parcelled, used for a playback time and its comment.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a recorded note: the playback time text (first) and the comment (second).
 */
public class ElnorenPair implements Parcelable {
    public final String first;
    public final String second;

    public ElnorenPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }

    public static final Creator<ElnorenPair> CREATOR = new Creator<ElnorenPair>() {
        @Override
        public ElnorenPair createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString fills first and the
            // second fills second, matching the order writeToParcel used.
            return new ElnorenPair(source.readString(), source.readString());
        }

        @Override
        public ElnorenPair[] newArray(int size) {
            return new ElnorenPair[size];
        }
    };
}
