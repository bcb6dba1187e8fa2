/*
 * Holds one live stream's ids, addresses, title and host behind getters. It is both Serializable
 * and Parcelable, and its parcel form is a single string. writeToParcel turns the whole object
 * into JSON with the app's JsonParser, and CREATOR parses that string back. As a result, no field
 * has to be listed by hand for the parcel.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import app.common.json.JsonParser;

/**
 * A live stream running in a group chat, as the server lists it. It travels in a parcel as its JSON form.
 */
public class ChatLiveInfo2 implements Serializable, Parcelable {
    private String puid;
    private String streamName;
    private String vdoid;
    private String pushUrl;
    private String viewerName;
    private String pullUrl;
    private String chatRoomId;
    private String liveTitle;
    private String liveIntroduce;
    private String iconUrl;
    private String userName;

    public String getPuid() {
        return puid;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One JSON string stands for all fields, so a field added later is carried as long as the
        // parser serialises it.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<ChatLiveInfo2> CREATOR = new Creator<ChatLiveInfo2>() {
        @Override
        public ChatLiveInfo2 createFromParcel(Parcel in) {
            // Reads back exactly the one string that writeToParcel wrote.
            return JsonParser.get().fromJson(in.readString(), ChatLiveInfo2.class);
        }

        @Override
        public ChatLiveInfo2[] newArray(int size) {
            return new ChatLiveInfo2[size];
        }
    };
}
