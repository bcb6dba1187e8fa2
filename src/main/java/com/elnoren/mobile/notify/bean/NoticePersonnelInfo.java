/*
 * Holds one person entry (name, puid, circle, department and class ids, an int type and a pic
 * string) and copies it to and from an Android Parcel. writeToParcel and the Parcel constructor
 * use one fixed order of six strings and one int, and CREATOR gives that constructor to the
 * platform.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticePersonnelInfo implements Parcelable{
	public String name;
	public String puid;
	public String circleId;
	public String deptId;
	public String clazzId;
	public int type;
	public String pic;
	
	public NoticePersonnelInfo() {
	}
	
	public String getCircleId() {
		return circleId;
	}
	public String getClazzId() {
		return clazzId;
	}
	public String getDeptId() {
		return deptId;
	}
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
	public String getPuid() {
		return puid;
	}
	public int getType() {
		return type;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	public void setClazzId(String clazzId) {
		this.clazzId = clazzId;
	}
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setPuid(String puid) {
		this.puid = puid;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(puid);
		dest.writeString(circleId);
		dest.writeString(deptId);
		dest.writeString(clazzId);
		// type is the only int field. It sits between clazzId and pic, and the constructor must
		// read it at that same point.
		dest.writeInt(type);
		dest.writeString(pic);
	}
	
	/**
	 * Reads fields in the exact order writeToParcel wrote them; a null string written earlier
	 * comes back as null.
	 */
	public NoticePersonnelInfo(Parcel source) {
		name = source.readString();
		puid = source.readString();
		circleId = source.readString();
		deptId = source.readString();
		clazzId = source.readString();
		type = source.readInt();
		pic = source.readString();
	}
	
	public static final Parcelable.Creator<NoticePersonnelInfo> CREATOR = new Parcelable.Creator<NoticePersonnelInfo>() {

		@Override
        public NoticePersonnelInfo createFromParcel(Parcel source) {
			return new NoticePersonnelInfo(source);
		}

		@Override
        public NoticePersonnelInfo[] newArray(int size) {
			return new NoticePersonnelInfo[size];
		}

	};
	
}
