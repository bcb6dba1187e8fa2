/*
 * Describes one feed entry. Which part is filled depends on the entry: a note, a topic with its
 * circle, or chapter data in a DynamicSubject. The class has only getters, so in this code its
 * values arrive through JsonParser. It crosses a Parcel as one JSON string that CREATOR parses
 * back.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;

import app.common.json.JsonParser;

/**
 * An entry of the dynamic feed: a shared note, a topic with its circle, or a chapter, of a row
 * type (1 to 4), and whether it is recommended (1).
 */
public class DynamicDataInfo implements Parcelable {
    private int type;
    private int recommend;
    /** 1 for an entry of an activity. */
    private int isActivity;
    /**
     * Only the parts that match the entry's kind are expected to be set; the others stay null.
     */
    private NoteInfo note;
    private Topic4Newest topic;
    private Group4Newest circle;
    private DynamicSubject data;

    public int getType() {
        return type;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getIsActivity() {
        return isActivity;
    }

    public NoteInfo getNote() {
        return note;
    }

    public Topic4Newest getTopic() {
        return topic;
    }

    public Group4Newest getCircle() {
        return circle;
    }

    public DynamicSubject getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The note, topic, circle and subject are written inside this same string, so their own
        // parcel code plays no part.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<DynamicDataInfo> CREATOR = new Creator<DynamicDataInfo>() {
        @Override
        public DynamicDataInfo createFromParcel(Parcel source) {
            // Reads exactly one string, the counterpart of writeToParcel, and rebuilds the entry
            // with all its nested parts in a single parse.
            return JsonParser.get().fromJson(source.readString(), DynamicDataInfo.class);
        }

        @Override
        public DynamicDataInfo[] newArray(int size) {
            return new DynamicDataInfo[size];
        }
    };
}
