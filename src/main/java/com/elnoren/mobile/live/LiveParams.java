/*
 * Carries every value describing a live broadcast as public fields with getters and setters:
 * stream, ids, push and pull addresses, titles, state flags and the replay address. It crosses
 * intents by writing itself as one JSON string in writeToParcel and parsing that string back in
 * CREATOR, so the parcel holds exactly one string. The receiver always gets a newly built object,
 * not the sender's.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.json.JsonParser;

/**
 * What identifies a live broadcast: its stream name, video id and live id. It travels in
 * intents as its JSON.
 */
public class LiveParams implements Parcelable {
    /**
     * The three identifiers are public fields, so they can be assigned directly as well as through
     * the setters below.
     */
    public String streamName;
    public String vdoid;
    public String liveId;
    /** The user who broadcasts. */
    public String puid;
    /** Where the exam live is pushed to. */
    public String pushUrl;
    /** How long the exam live may be pushed, in milliseconds. */
    public long liveMaxTime;

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getPuid() {
        return puid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public long getLiveMaxTime() {
        return liveMaxTime;
    }

    /**
     * isYunShi is read through getIsYunShi but has no setter, so it is filled by direct assignment
     * or by the JSON read in CREATOR.
     */
    public int isYunShi;
    public int liveState;
    public String viewerName;
    public String pullUrl;
    public String chatRoomId;
    public String liveTitle;
    public String liveIntroduce;
    public String iconUrl;
    public String userName;

    public int getIsYunShi() {
        return isYunShi;
    }

    public int getLiveState() {
        return liveState;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    /**
     * Takes an int and stores its decimal text, e.g. 12345 becomes "12345", so puid stays a String
     * for getPuid and for the JSON.
     */
    public void setPuid(int puid) {
        this.puid = String.valueOf(puid);
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public void setLiveIntroduce(String liveIntroduce) {
        this.liveIntroduce = liveIntroduce;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Kept apart from liveState: the two are separate ints, and each is read through its own
     * getter.
     */
    public int livestatus;

    public String getViewerName() {
        return viewerName;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** 4 once the live stream ended. */
    public int getLivestatus() {
        return livestatus;
    }

    /** 1 when the stream runs in the meeting mode. */
    public int modeType;
    /**
     * A nested object with no setter here; it stays null until it is assigned directly or read in.
     */
    public DownUrl downUrl;

    public int getModeType() {
        return modeType;
    }

    /** Where the replay may be downloaded, or null. */
    public DownUrl getDownUrl() {
        return downUrl;
    }

    /** The addresses of a live stream's replay. */
    public static class DownUrl {
        public String m3u8Url;

        public String getM3u8Url() {
            return m3u8Url;
        }
    }

    /** The page of the live class's chat. */
    public String viewerUrl;
    /** The live's settings as JSON, such as "jobFinishedUrl". */
    public String funconfig;
    /**
     * courseId has only a getter, so, like several fields here, it is filled on the public field
     * or by the JSON read in CREATOR.
     */
    public String courseId;
    /** Nonzero once the live was deleted. */
    public int deleteInfo;

    public String getViewerUrl() {
        return viewerUrl;
    }

    public String getFunconfig() {
        return funconfig;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getDeleteInfo() {
        return deleteInfo;
    }

    /** The address the stream is played from. */
    public String getPullUrl() {
        return pullUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as a single JSON string and ignores flags; createFromParcel must
        // read exactly that one string back.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            // Reads the single string written by writeToParcel and builds a new LiveParams from
            // it.
            return JsonParser.get().fromJson(in.readString(), LiveParams.class);
        }

        @Override
        public LiveParams[] newArray(int size) {
            // Required by Parcelable for arrays; the slots start out null.
            return new LiveParams[size];
        }
    };
}
