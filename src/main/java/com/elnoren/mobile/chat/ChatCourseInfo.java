/*
 * Carries a chat's course and class ids, chat id, display names and teacher flag between screens
 * as a Parcelable. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them: nine strings, then isTeacher as an int. courseid and classid are also public
 * fields, so they can be set without going through the setters.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course and class that a chat belongs to, and whether the user teaches it.
 */
public class ChatCourseInfo implements Parcelable {
    /**
     * These are public fields with setters beside them; both ways change the same value.
     */
    public String courseid;
    public String classid;
    private String chatid;
    private String coursename;
    private String clazzName;
    private String teacherfactor;
    private String imageUrl;
    private String classscore;
    private String bbsid;
    private boolean isTeacher;
    /** 1 when the course is a mirror course. */
    private int isMirror;

    /**
     * The empty constructor leaves every field null, false or 0 for the setters to fill.
     */
    public ChatCourseInfo() {
    }

    /**
     * Reads in writeToParcel's order. A new field has to be added at the same place in both
     * methods, or every later field shifts.
     */
    protected ChatCourseInfo(Parcel in) {
        courseid = in.readString();
        classid = in.readString();
        chatid = in.readString();
        coursename = in.readString();
        clazzName = in.readString();
        teacherfactor = in.readString();
        imageUrl = in.readString();
        classscore = in.readString();
        bbsid = in.readString();
        // Only 1 reads back as true; any other int gives false.
        isTeacher = in.readInt() == 1;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getClassid() {
        return classid;
    }

    public String getChatid() {
        return chatid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClassscore() {
        return classscore;
    }

    public String getBbsid() {
        return bbsid;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseid);
        dest.writeString(classid);
        dest.writeString(chatid);
        dest.writeString(coursename);
        dest.writeString(clazzName);
        dest.writeString(teacherfactor);
        dest.writeString(imageUrl);
        dest.writeString(classscore);
        dest.writeString(bbsid);
        // The boolean is written as an int, 1 or 0, and is the last value in the parcel.
        dest.writeInt(isTeacher ? 1 : 0);
    }

    /**
     * CREATOR is the name Android looks for when it rebuilds the object from a parcel.
     */
    public static final Creator<ChatCourseInfo> CREATOR = new Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel in) {
            return new ChatCourseInfo(in);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setClassscore(String classscore) {
        this.classscore = classscore;
    }
}
