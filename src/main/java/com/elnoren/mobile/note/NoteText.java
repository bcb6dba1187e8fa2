/*
 * Wraps one string so it can travel in a Parcel.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A block of plain text in a note's content.
 */
public class NoteText implements Parcelable {

    private String text;

    public NoteText() {
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order: a parcel has no field names,
     * so a field added on one side must be added on the other.
     */
    protected NoteText(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Creator<NoteText> CREATOR = new Creator<NoteText>() {
        @Override
        public NoteText createFromParcel(Parcel in) {
            return new NoteText(in);
        }

        @Override
        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };
}
