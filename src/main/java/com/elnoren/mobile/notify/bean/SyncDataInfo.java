/*
 * Holds two int status values, one for notices and one for folders, and sends them through an
 * Android Parcel as two ints, noticeStatus first.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncDataInfo implements Parcelable {
	public int noticeStatus;
	public int folderStatus;

	public int getFolderStatus() {
		return folderStatus;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	public void setFolderStatus(int folderStatus) {
		this.folderStatus = folderStatus;
	}

	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(noticeStatus);
		dest.writeInt(folderStatus);
	}

	public static final Parcelable.Creator<SyncDataInfo> CREATOR = new Parcelable.Creator<SyncDataInfo>() {

		@Override
		public SyncDataInfo createFromParcel(Parcel source) {
			return new SyncDataInfo(source);
		}

		@Override
		public SyncDataInfo[] newArray(int size) {
			return new SyncDataInfo[size];
		}

	};

	/**
	 * This Parcel constructor is the only one declared, so creating an instance needs a Parcel. It
	 * reads noticeStatus before folderStatus, matching writeToParcel.
	 */
	public SyncDataInfo(Parcel source) {
		noticeStatus = source.readInt();
		folderStatus = source.readInt();
	}
}
