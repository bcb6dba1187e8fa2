/*
 * A class of a course, sent between screens as a Parcel. The parcel constructor and writeToParcel
 * must handle the same fields in the same order, isfiled last; course is left out of both and is
 * null after unparcelling.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class of a course.
 */
public class Clazz implements Parcelable {
    public String id;
    public String name;
    public String chatid;
    public String bbsid;
    public String invitecode;
    public String cls2DbCUrl;
    public int studentcount;
    /** The user's person id in the class's course. */
    public String cpi;
    /** The course of the class; not handed on with the class. */
    public transient Course course;

    public Clazz() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field means adding it at the same
     * place in both.
     */
    protected Clazz(Parcel in) {
        id = in.readString();
        name = in.readString();
        chatid = in.readString();
        bbsid = in.readString();
        invitecode = in.readString();
        cls2DbCUrl = in.readString();
        studentcount = in.readInt();
        cpi = in.readString();
        // isfiled travels last, after cpi, matching its place in writeToParcel.
        isfiled = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(chatid);
        dest.writeString(bbsid);
        dest.writeString(invitecode);
        dest.writeString(cls2DbCUrl);
        dest.writeInt(studentcount);
        dest.writeString(cpi);
        dest.writeInt(isfiled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel in) {
            return new Clazz(in);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };

    /** 1 once the class is filed away. */
    public int isfiled;
}
