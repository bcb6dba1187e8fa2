/*
 * Parcelable holder for six course-related string fields, each marked @JsonField, with plain
 * getters and setters. writeToParcel and the Parcel constructor handle the six strings in the same
 * order. CREATOR links the two, which lets AttChatCourse nest this object inside its own parcel
 * through writeParcelable and readParcelable.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.annotation.JsonField;

public class AttCourseInfo implements Parcelable {
	@JsonField
	public String bbsid;
	@JsonField
	public String courseid;
	@JsonField
	public String classid;
	@JsonField
	public String coursename;
	@JsonField
	public String imageUrl;
	@JsonField
	public String teacherfactor;

	public String getBbsid() {
		return bbsid;
	}

	public String getClassid() {
		return classid;
	}

	public String getCourseid() {
		return courseid;
	}

	public String getCoursename() {
		return coursename;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTeacherfactor() {
		return teacherfactor;
	}

	public void setBbsid(String bbsid) {
		this.bbsid = bbsid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTeacherfactor(String teacherfactor) {
		this.teacherfactor = teacherfactor;
	}

	/****************parcel methods******************************************************************************************************************/

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order bbsid, courseid, classid, coursename, imageUrl, teacherfactor must match the
		// Parcel constructor; writeString accepts null, and readString returns it as null.
		dest.writeString(bbsid);
		dest.writeString(courseid);
		dest.writeString(classid);
		dest.writeString(coursename);
		dest.writeString(imageUrl);
		dest.writeString(teacherfactor);
	}

	public AttCourseInfo() {
	}

	/**
	 * Reads the strings in exactly the order writeToParcel wrote them; reordering only one side
	 * would put values into the wrong fields.
	 */
	public AttCourseInfo(Parcel in) {
		bbsid = in.readString();
		courseid = in.readString();
		classid = in.readString();
		coursename = in.readString();
		imageUrl = in.readString();
		teacherfactor = in.readString();
	}

	/**
	 * readParcelable looks up this public static field by name to rebuild the object from a
	 * parcel.
	 */
	public static final Parcelable.Creator<AttCourseInfo> CREATOR = new Parcelable.Creator<AttCourseInfo>() {
		public AttCourseInfo createFromParcel(Parcel in) {
			return new AttCourseInfo(in);
		}

		public AttCourseInfo[] newArray(int size) {
			return new AttCourseInfo[size];
		}
	};
}
