/*
 * Carries one video series' title, id, download permission, selected episode index, summary,
 * speaker fields and module id between Android components as a Parcelable. Values are filled
 * through the public fields or setters after the no-argument constructor, flattened by
 * writeToParcel, and rebuilt by CREATOR through the Parcel constructor. Both sides handle title,
 * seriesid, canDownLoad, playPosition, summary, speaker, speakerPosition, speakerInstructors and
 * moduleId in that order. Adding, removing or reordering a field on one side without the other
 * shifts every later read.
 */
package com.elnoren.mobile.player.web.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSeriesInfo implements Parcelable {
    /**
     * The platform uses this to rebuild instances: createFromParcel hands the whole Parcel to the
     * Parcel constructor, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<VideoSeriesInfo> CREATOR = new Creator<VideoSeriesInfo>() {
        @Override
        public VideoSeriesInfo createFromParcel(Parcel in) {
            return new VideoSeriesInfo(in);
        }

        @Override
        public VideoSeriesInfo[] newArray(int size) {
            return new VideoSeriesInfo[size];
        }
    };
    public String title;
    public String seriesid;
    public boolean canDownLoad;
    public int playPosition;//点击的集数
    public String summary;
    public String speaker;//发言人
    public String speakerPosition;//发言人职位
    public String speakerInstructors;//报告人
    public int moduleId;

    public int getModuleId() {
        return moduleId;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSpeakerInstructors() {
        return speakerInstructors;
    }

    public String getSpeakerPosition() {
        return speakerPosition;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanDownLoad() {
        return canDownLoad;
    }

    public void setCanDownLoad(boolean canDownLoad) {
        this.canDownLoad = canDownLoad;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setSpeakerInstructors(String speakerInstructors) {
        this.speakerInstructors = speakerInstructors;
    }

    public void setSpeakerPosition(String speakerPosition) {
        this.speakerPosition = speakerPosition;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.seriesid);
        // The flag is stored as a byte, 1 for true and 0 for false, and the Parcel constructor
        // treats any non-zero byte as true.
        dest.writeByte(this.canDownLoad ? (byte) 1 : (byte) 0);
        dest.writeInt(this.playPosition);
        dest.writeString(this.summary);
        dest.writeString(this.speaker);
        dest.writeString(this.speakerPosition);
        dest.writeString(this.speakerInstructors);
        dest.writeInt(this.moduleId);
    }

    /**
     * Leaves strings null, numbers at 0 and the flag false until fields or setters fill them.
     */
    public VideoSeriesInfo(){

    }
    public VideoSeriesInfo(Parcel in) {
        this.title = in.readString();
        this.seriesid = in.readString();
        this.canDownLoad = in.readByte() != 0;
        this.playPosition = in.readInt();
        this.summary = in.readString();
        this.speaker = in.readString();
        this.speakerPosition = in.readString();
        this.speakerInstructors = in.readString();
        this.moduleId = in.readInt();
    }


}
