/*
 * What the teacher's projector shows, sent between screens as a Parcel and set and read through
 * getters and setters. The fields travel in the order filepath, filetype, sfdp, sffxs. The parcel
 * constructor and writeToParcel must keep that same order, or the values land in the wrong fields;
 * sfdp and sffxs are int flags.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a teacher's projector shows: the file, its type, and whether the page turns for the
 * students too (sfdp) and the students follow the screen (sffxs).
 */
public class CourseProjectorScreenInfo implements Parcelable {
    private String filepath;
    private String filetype;
    private int sfdp;
    private int sffxs;

    public CourseProjectorScreenInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CourseProjectorScreenInfo(Parcel in) {
        filepath = in.readString();
        filetype = in.readString();
        sfdp = in.readInt();
        sffxs = in.readInt();
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public int getSfdp() {
        return sfdp;
    }

    public void setSfdp(int sfdp) {
        this.sfdp = sfdp;
    }

    public int getSffxs() {
        return sffxs;
    }

    public void setSffxs(int sffxs) {
        this.sffxs = sffxs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filepath);
        dest.writeString(filetype);
        dest.writeInt(sfdp);
        dest.writeInt(sffxs);
    }

    /**
     * Rebuilds an instance through the parcel constructor; newArray only makes an empty array of
     * the asked size.
     */
    public static final Creator<CourseProjectorScreenInfo> CREATOR = new Creator<CourseProjectorScreenInfo>() {
        @Override
        public CourseProjectorScreenInfo createFromParcel(Parcel in) {
            return new CourseProjectorScreenInfo(in);
        }

        @Override
        public CourseProjectorScreenInfo[] newArray(int size) {
            return new CourseProjectorScreenInfo[size];
        }
    };
}
