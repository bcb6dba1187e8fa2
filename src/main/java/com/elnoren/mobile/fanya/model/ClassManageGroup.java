/*
 * One parcelable row of a class's group list: the group's id, name, row type and student count,
 * written to a Parcel and read back in one fixed order.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of a class's group list: a group with its student count; type 1 is the title row and
 * type 2 the row of the students in no group.
 */
public class ClassManageGroup implements Parcelable {
    /**
     * Stays 0 on an instance built with the no-arg constructor until setGroupId runs.
     */
    private long groupId;
    private String groupName;
    private int type;
    private int groupStudentCount;

    public ClassManageGroup() {
    }

    /**
     * Reads a long, a string and two ints in the order writeToParcel writes them. A change to
     * either side must also be made to the other, or every later field is read from the wrong
     * place.
     */
    protected ClassManageGroup(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        type = in.readInt();
        groupStudentCount = in.readInt();
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeInt(type);
        dest.writeInt(groupStudentCount);
    }

    /**
     * Returning 0 declares that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassManageGroup> CREATOR = new Creator<ClassManageGroup>() {
        @Override
        public ClassManageGroup createFromParcel(Parcel in) {
            return new ClassManageGroup(in);
        }

        @Override
        public ClassManageGroup[] newArray(int size) {
            return new ClassManageGroup[size];
        }
    };
}
