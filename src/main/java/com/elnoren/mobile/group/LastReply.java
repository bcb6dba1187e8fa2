/*
 * A read-only bean for a topic's newest reply: two ids, name, nickname, text and time. With no
 * setters, its values in this code come from JsonParser. It crosses a Parcel as one JSON string of
 * itself.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.json.JsonParser;

/**
 * The latest reply to a topic, as its list row shows it: who wrote it and its text.
 */
public class LastReply implements Parcelable {
    /**
     * uid and puid are longs here, while PraiseUser keeps its uid as an int.
     */
    private long uid;
    private long puid;
    private String name;
    private String nick;
    private String content;
    /** When the reply was written, in milliseconds. */
    private long time;

    public long getUid() {
        return uid;
    }

    public long getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<LastReply> CREATOR = new Creator<LastReply>() {
        @Override
        public LastReply createFromParcel(Parcel source) {
            // Reads the single string writeToParcel wrote; every field, including time in
            // milliseconds, comes back as it was written.
            return JsonParser.get().fromJson(source.readString(), LastReply.class);
        }

        @Override
        public LastReply[] newArray(int size) {
            return new LastReply[size];
        }
    };
}
