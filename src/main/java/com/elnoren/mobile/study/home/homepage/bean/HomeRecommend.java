/*
 * Holds one entry of the older home feed; its type decides which of topic, note or stickySubject
 * is filled, and circle is the group it belongs to. Instead of writing fields one by one, it turns
 * the whole object into one JSON string with JsonParser and rebuilds it from that string. Nested
 * objects travel inside the JSON rather than as separate Parcel entries.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteInfo;

import java.util.List;

import app.common.json.JsonParser;

/**
 * One entry of the older home feed: a topic (type 1), a note (type 2) or a pinned subject (type 3),
 * with the group it belongs to. It travels in a Parcel as JSON.
 */
public class HomeRecommend implements Parcelable {
    public int type;
    public RecommendTopic topic;
    public NoteInfo note;
    public StickySubject stickySubject;
    public Group circle;
    /** The banners or groups a placeholder entry stands for in the list. */
    public transient List<?> expandData;

    public HomeRecommend() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RecommendTopic getTopic() {
        return topic;
    }

    public NoteInfo getNote() {
        return note;
    }

    public StickySubject getStickySubject() {
        return stickySubject;
    }

    public Group getCircle() {
        return circle;
    }

    public void setExpandData(List<?> expandData) {
        this.expandData = expandData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string. createFromParcel reads exactly one back, so anything added to
        // the Parcel here needs a matching read there.
        dest.writeString(JsonParser.getInstance().toJson(this));
    }

    public static final Creator<HomeRecommend> CREATOR = new Creator<HomeRecommend>() {
        @Override
        public HomeRecommend createFromParcel(Parcel source) {
            // Whatever JsonParser builds from the string is returned, including type and the
            // nested topic, note, sticky subject and group.
            return JsonParser.getInstance().fromJson(source.readString(), HomeRecommend.class);
        }

        @Override
        public HomeRecommend[] newArray(int size) {
            return new HomeRecommend[size];
        }
    };
}
