/*
 * Holds one page of a reader listing: a list of ContactPersonInfo entries, paging figures (total,
 * page, page count, page size, last page), the lastValue and lastAuxValue strings, and read,
 * unread and other-reader counts. It passes between components as a Parcel. writeToParcel puts the
 * list first and the ten scalar fields after it, and the Parcel constructor reads them back in
 * that order. TDataReaderList nests this object in its own Parcel, so any change to this layout
 * changes that outer format too.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

public class ReaderList implements Parcelable {
	/**
	 * May be null; writeTypedList and createTypedArrayList carry a null list through as null
	 * rather than as an empty list.
	 */
	public List<ContactPersonInfo> list;
	public String getLastAuxValue() {
		return lastAuxValue;
	}

	public int getLastPage() {
		return lastPage;
	}

	public String getLastValue() {
		return lastValue;
	}

	public int allCount;
	public int page;
	public int pageCount;
	public int pageSize;
	public int lastPage;
	public String lastValue;
	public String lastAuxValue;
	public int count_noread;
	public int count_read;
	public int otherReadersCount;

	public List<ContactPersonInfo> getList() {
		return list;
	}

	public int getOtherReadersCount() {
		return otherReadersCount;
	}

	public void setList(List<ContactPersonInfo> list) {
		this.list = list;
	}

	public void setOtherReadersCount(int otherReadersCount) {
		this.otherReadersCount = otherReadersCount;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCount_noread() {
		return count_noread;
	}

	public int getCount_read() {
		return count_read;
	}

	public void setCount_noread(int count_noread) {
		this.count_noread = count_noread;
	}

	public void setCount_read(int count_read) {
		this.count_read = count_read;
	}

	public void setLastAuxValue(String lastAuxValue) {
		this.lastAuxValue = lastAuxValue;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public void setLastValue(String lastValue) {
		this.lastValue = lastValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The list goes first, prefixed by its element count. Each element is written through its
		// own writeToParcel, so ContactPersonInfo's layout becomes part of this one.
		dest.writeTypedList(list);
		dest.writeInt(allCount);
		dest.writeInt(page);
		dest.writeInt(pageCount);
		dest.writeInt(pageSize);
		dest.writeInt(lastPage);
		dest.writeString(lastValue);
		dest.writeString(lastAuxValue);
		dest.writeInt(count_noread);
		dest.writeInt(count_read);
		dest.writeInt(otherReadersCount);
	}

	public static final Parcelable.Creator<ReaderList> CREATOR = new Parcelable.Creator<ReaderList>() {

		@Override
		public ReaderList createFromParcel(Parcel source) {
			return new ReaderList(source);
		}

		@Override
		public ReaderList[] newArray(int size) {
			return new ReaderList[size];
		}

	};

	public ReaderList(Parcel source) {
		// Needs ContactPersonInfo.CREATOR to rebuild each element, because writeTypedList stores
		// no class names. The result is always an ArrayList, whatever List type was written.
		list = source
				.createTypedArrayList(ContactPersonInfo.CREATOR);
		allCount = source.readInt();
		page = source.readInt();
		pageCount = source.readInt();
		pageSize = source.readInt();
		lastPage = source.readInt();
		lastValue = source.readString();
		lastAuxValue = source.readString();
		// count_noread is read before count_read to match the write order; swapping them would
		// silently exchange the two counts.
		count_noread = source.readInt();
		count_read = source.readInt();
		otherReadersCount = source.readInt();
	}

	/**
	 * Empty constructor for building a page in code; list starts as null and all numbers at 0.
	 */
	public ReaderList() {
	}
}
