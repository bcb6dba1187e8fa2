/*
 * Holds one folder record as public fields with getters and setters, and moves it between Android
 * components by flattening it into a Parcel. writeToParcel and the Parcel constructor must handle
 * the fourteen fields in the same order and with the same types, because a Parcel stores no field
 * names. CREATOR is how the platform finds that constructor. Identity rests on id alone: equals
 * and hashCode both use only it, so two records with the same id but different names or counts act
 * as one in a set or as a map key.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Folders implements Parcelable {
	public long insertTime;
	public long updateTime;
	public int createrPuid;
	public int id;
	public int order;
	public int pid;
	public int top;
	public int noticeCount;
	public int noReadCount;
	public String uuid;
	public String xpath;
	public String folderName;
	public int status;
	public int sendFolder;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
		// Folders object even with the same id; null gives false.
		if ((obj == null) || (obj.getClass() != Folders.class))
			return false;
		Folders o = (Folders) obj;
		return (this.id == o.id);
	}

	public int getCreaterPuid() {
		return createrPuid;
	}

	public String getFolderName() {
		return folderName;
	}

	public int getId() {
		return id;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public int getOrder() {
		return order;
	}

	public int getPid() {
		return pid;
	}

	public int getSendFolder() {
		return sendFolder;
	}

	public int getStatus() {
		return status;
	}

	public int getTop() {
		return top;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getUuid() {
		return uuid;
	}

	public String getXpath() {
		return xpath;
	}

	@Override
	public int hashCode() {
		// Returns id so that it agrees with equals, and equal records get equal hash codes.
		// Changing id while the object is in a HashSet or is a HashMap key leaves it in the wrong
		// bucket.
		return id;
	}

	public void setCreaterPuid(int createrPuid) {
		this.createrPuid = createrPuid;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setSendFolder(int sendFolder) {
		this.sendFolder = sendFolder;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format, and the Parcel constructor must read fields back in
		// exactly this sequence; adding a field in only one of the two places shifts every later
		// read.
		dest.writeInt(createrPuid);
		// writeString accepts null and readString then returns null, so unset strings survive the
		// round trip.
		dest.writeString(folderName);
		dest.writeInt(id);
		dest.writeLong(insertTime);
		dest.writeInt(noReadCount);
		dest.writeInt(noticeCount);
		dest.writeInt(order);
		dest.writeInt(pid);
		dest.writeInt(top);
		dest.writeLong(updateTime);
		dest.writeString(uuid);
		dest.writeString(xpath);
		dest.writeInt(status);
		dest.writeInt(sendFolder);

	}

	/**
	 * Required by Parcelable: the platform looks up this static field to rebuild single Folders
	 * objects and arrays of them from a Parcel.
	 */
	public static final Parcelable.Creator<Folders> CREATOR = new Parcelable.Creator<Folders>() {

		@Override
		public Folders createFromParcel(Parcel source) {
			return new Folders(source);
		}

		@Override
		public Folders[] newArray(int size) {
			return new Folders[size];
		}

	};

	/**
	 * Mirrors writeToParcel step for step. The two longs, insertTime and updateTime, must be read
	 * with readLong at the same positions, or every following value comes from the wrong bytes.
	 */
	public Folders(Parcel source) {
		createrPuid = source.readInt();
		folderName = source.readString();
		id = source.readInt();
		insertTime = source.readLong();
		noReadCount = source.readInt();
		noticeCount = source.readInt();
		order = source.readInt();
		pid = source.readInt();
		top = source.readInt();
		updateTime = source.readLong();
		uuid = source.readString();
		xpath = source.readString();
		status = source.readInt();
		sendFolder = source.readInt();
	}

	/**
	 * No-argument constructor for building a record in code; every field starts at 0 or null.
	 */
	public Folders() {
	}

}
