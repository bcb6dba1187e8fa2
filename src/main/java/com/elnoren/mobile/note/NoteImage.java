/*
 * Extends TopicImage with a localFileTime and declares its own CREATOR, so unparceling through
 * this class builds a NoteImage. createFromParcel expects the parcel to hold one JSON string, the
 * same form Note uses.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;
import com.elnoren.mobile.group.TopicImage;

/**
 * An image of a note, keyed by the code that the note's content refers to.
 */
public class NoteImage extends TopicImage {
    /**
     * 0 until set, as is every long field of a new object.
     */
    private long localFileTime;

    public long getLocalFileTime() {
        return localFileTime;
    }

    public void setLocalFileTime(long localFileTime) {
        this.localFileTime = localFileTime;
    }

    public static final Parcelable.Creator<NoteImage> CREATOR = new Parcelable.Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel source) {
            // Parsing by NoteImage.class restores localFileTime along with the inherited fields
            // the parser sees.
            return JsonParser.get().fromJson(source.readString(), NoteImage.class);
        }

        @Override
        public NoteImage[] newArray(int size) {
            return new NoteImage[size];
        }
    };
}
