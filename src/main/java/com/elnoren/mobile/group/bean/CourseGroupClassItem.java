/*
 * Models a course group's class, with an id and a name, as a Parcelable bean with getters only.
 * Like Topic, it parcels itself as one JSON string made by JsonParser, and CREATOR parses that
 * string back. An item therefore comes out of a parcel with the same id and name it went in with.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.json.JsonParser;

/**
 * A class of a course group, whose tag a topic posted to that class carries.
 */
public class CourseGroupClassItem implements Parcelable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id and name travel inside this one string.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel source) {
            // Reads back the single string written above.
            return JsonParser.get().fromJson(source.readString(), CourseGroupClassItem.class);
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };
}
