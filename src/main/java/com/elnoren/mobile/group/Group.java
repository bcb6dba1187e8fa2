/*
 * Holds one group's ids, name, counts, display data and the user's permissions in GroupAuth. It
 * crosses a Parcel as one JSON string of itself, so every field, including the nested logo image
 * and permissions, makes the trip without per-field code. A new field needs no parcel changes as
 * long as the JSON parser can handle it. HomeGroupContainerActivity lists groups by name and
 * passes the tapped Group on to FolderNavigator.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;

import java.util.List;

/**
 * A group (circle) with its topic board.
 */
public class Group implements Parcelable {
    private String id;
    private String bbsid;
    private String name;
    private String groupChatId;
    private int deptId;
    private int hasRecs;
    private int mem_count;
    private int sort;
    private int topicIndex;
    /**
     * There are two logo forms, an image object here and a plain string below; either may be null.
     */
    private TopicImage logo_img;
    private String logo;
    /** Photos of some members, for an avatar when there is no logo. */
    private List<String> photoList;
    /** What the user may do in this group. */
    private GroupAuth groupAuth;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getHasRecs() {
        return hasRecs;
    }

    public void setHasRecs(int hasRecs) {
        this.hasRecs = hasRecs;
    }

    public int getMem_count() {
        return mem_count;
    }

    public int getSort() {
        return sort;
    }

    public int getTopicIndex() {
        return topicIndex;
    }

    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public TopicImage getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(TopicImage logo_img) {
        this.logo_img = logo_img;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public String getLogo() {
        return logo;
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

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            // Reads the single string writeToParcel wrote and parses it back into a Group along
            // with all its nested beans.
            return JsonParser.get().fromJson(source.readString(), Group.class);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
