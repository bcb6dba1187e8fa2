/*
 * Carries one praise operation record (insert_time, a type code, notice and reply ids, and the
 * isPraise string) and copies it through an Android Parcel. The write method and the Parcel
 * constructor share one field order: a long, three ints, then a string.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticePraiseOperInfo implements Parcelable {
	public long insert_time;
	public int type;
	public int noticeId;
	public int replyId;
	/**
	 * isPraise is a String, not a boolean, and is parcelled with writeString, so it can still be
	 * null.
	 */
	public String isPraise;
	
	public long getInsert_time() {
		return insert_time;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public int getReplyId() {
		return replyId;
	}

	public int getType() {
		return type;
	}

	public void setInsert_time(long insert_time) {
		this.insert_time = insert_time;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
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
		dest.writeLong(insert_time);
		dest.writeInt(type);
		dest.writeInt(noticeId);
		dest.writeInt(replyId);
		dest.writeString(isPraise);
	}

	public static final Parcelable.Creator<NoticePraiseOperInfo> CREATOR = new Parcelable.Creator<NoticePraiseOperInfo>() {

		@Override
		public NoticePraiseOperInfo createFromParcel(Parcel source) {
			return new NoticePraiseOperInfo(source);
		}

		@Override
		public NoticePraiseOperInfo[] newArray(int size) {
			return new NoticePraiseOperInfo[size];
		}

	};

	/**
	 * Must read long, int, int, int, string in the order writeToParcel writes them; reading
	 * insert_time as an int would misalign every later field.
	 */
	public NoticePraiseOperInfo(Parcel source) {
		insert_time = source.readLong();
		type = source.readInt();
		noticeId = source.readInt();
		replyId = source.readInt();
		isPraise = source.readString();
	}

	public NoticePraiseOperInfo() {
	}
}
