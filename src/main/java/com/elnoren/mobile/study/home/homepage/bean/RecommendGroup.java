/*
 * Holds a group recommended on the home page in two forms: the raw attachment string and groupData
 * read from it. It also records whether the user joined. groupData and joinGroup have setters so
 * they can be filled in after parsing, or changed when the user joins. Parcelling goes through one
 * JSON string made by JsonParser.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;

import app.common.json.JsonParser;

/**
 * A group recommended on the home page: its title and creator's name, the group as JSON
 * (attachment), the group read from it, and whether the user has joined it. It travels in a Parcel as JSON.
 */
public class RecommendGroup implements Parcelable {
    public String title;
    public String uname;
    public String attachment;
    public Group groupData;
    public boolean joinGroup;

    public RecommendGroup() {
    }

    public String getTitle() {
        return title;
    }

    public String getUname() {
        return uname;
    }

    public String getAttachment() {
        return attachment;
    }

    public Group getGroupData() {
        return groupData;
    }

    /**
     * Fills in the group parsed from attachment. Until this is called, groupData is null unless
     * the JSON it came from already held it.
     */
    public void setGroupData(Group groupData) {
        this.groupData = groupData;
    }

    public boolean isJoinGroup() {
        return joinGroup;
    }

    public void setJoinGroup(boolean joinGroup) {
        this.joinGroup = joinGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both attachment and groupData go into the JSON, so the Parcel carries the group in both
        // forms, along with the joined flag.
        dest.writeString(JsonParser.getInstance().toJson(this));
    }

    public static final Creator<RecommendGroup> CREATOR = new Creator<RecommendGroup>() {
        @Override
        public RecommendGroup createFromParcel(Parcel source) {
            // Rebuilds the object from the single string written above. Fields missing from the
            // JSON keep their defaults: null, 0 or false.
            return JsonParser.getInstance().fromJson(source.readString(), RecommendGroup.class);
        }

        @Override
        public RecommendGroup[] newArray(int size) {
            return new RecommendGroup[size];
        }
    };
}
