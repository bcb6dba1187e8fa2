/*
 * A course with its classes, sent between screens as a Parcel. id comes from BaseGearBean and
 * travels first. The classes go as a typed list through Clazz.CREATOR, so each Clazz loses its
 * course link on the way.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A course: its id, name, the role of the user in it and its classes.
 */
public class Course extends BaseGearBean implements Parcelable {
    public String name;
    public String fid;
    public String imageurl;
    public String teacherfactor;
    public String classscore;
    public int isMirror;
    public int role;
    /** The user's person id in the course. */
    public String cpi;
    /**
     * Starts as an empty list so the parcel constructor can read the classes into it; it is never
     * null unless set so.
     */
    public List<Clazz> clazzList = new ArrayList<>();

    public Course() {
    }

    protected Course(Parcel in) {
        id = in.readString();
        name = in.readString();
        fid = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
        classscore = in.readString();
        isMirror = in.readInt();
        role = in.readInt();
        // Needs Clazz.CREATOR and must stay between role and cpi, as writeToParcel puts it there.
        in.readTypedList(clazzList, Clazz.CREATOR);
        cpi = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(fid);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
        dest.writeString(classscore);
        dest.writeInt(isMirror);
        dest.writeInt(role);
        dest.writeTypedList(clazzList);
        dest.writeString(cpi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
