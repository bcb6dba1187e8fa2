/*
 * A parcelable snapshot of one class for the manage screen: scalar settings plus the list of its
 * groups. The Parcel constructor reads fields in the order writeToParcel writes them, ending with
 * the group list, so the two must change together. The group list belongs to this object and is
 * handed out directly, so callers add to or edit it in place.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the class manage screen shows of one class: its name, invite code, student count and the
 * course's settings for adding students and editing the class.
 */
public class ClassManageInfo implements Parcelable {

    private String clazzName;
    private String clsInviteCode;
    private int studentCount;
    private int addStudentBycouseSet;
    private int alertClazzDetail;
    /**
     * Starts as an empty list, never null, so callers of getGroup can iterate right away and the
     * Parcel constructor has a list for readTypedList to fill. Field initializers run before that
     * constructor's body.
     */
    private List<ClassManageGroup> group = new ArrayList<>();

    public ClassManageInfo() {
    }

    protected ClassManageInfo(Parcel in) {
        clazzName = in.readString();
        clsInviteCode = in.readString();
        studentCount = in.readInt();
        addStudentBycouseSet = in.readInt();
        alertClazzDetail = in.readInt();
        // Reads the list that writeTypedList wrote, which comes last on both sides.
        in.readTypedList(group, ClassManageGroup.CREATOR);
    }

    public static final Creator<ClassManageInfo> CREATOR = new Creator<ClassManageInfo>() {
        @Override
        public ClassManageInfo createFromParcel(Parcel in) {
            return new ClassManageInfo(in);
        }

        @Override
        public ClassManageInfo[] newArray(int size) {
            return new ClassManageInfo[size];
        }
    };

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getClsInviteCode() {
        return clsInviteCode;
    }

    public void setClsInviteCode(String clsInviteCode) {
        this.clsInviteCode = clsInviteCode;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getAddStudentBycouseSet() {
        return addStudentBycouseSet;
    }

    public void setAddStudentBycouseSet(int addStudentBycouseSet) {
        this.addStudentBycouseSet = addStudentBycouseSet;
    }

    public int getAlertClazzDetail() {
        return alertClazzDetail;
    }

    public void setAlertClazzDetail(int alertClazzDetail) {
        this.alertClazzDetail = alertClazzDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clazzName);
        dest.writeString(clsInviteCode);
        dest.writeInt(studentCount);
        dest.writeInt(addStudentBycouseSet);
        dest.writeInt(alertClazzDetail);
        // Writes a count and then each group through ClassManageGroup's own writeToParcel; an
        // empty list writes only a count of 0.
        dest.writeTypedList(group);
    }

    /** The class's groups. */
    public List<ClassManageGroup> getGroup() {
        return group;
    }
}
