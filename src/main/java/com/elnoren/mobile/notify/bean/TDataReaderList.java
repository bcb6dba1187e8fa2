/*
 * Wraps a ReaderList in a response envelope with a jsonData string, msg and errorMsg texts and an
 * int result, and parcels the whole envelope. The nested ReaderList goes first through
 * writeParcelable, then the three strings, then result.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TDataReaderList implements Parcelable {
	public ReaderList data;
	public String jsonData;
	public String msg;
	public String errorMsg;
	public int result;

	public ReaderList getData() {
		return data;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getJsonData() {
		return jsonData;
	}

	public String getMsg() {
		return msg;
	}

	public int getResult() {
		return result;
	}

	public void setData(ReaderList data) {
		this.data = data;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the class name before the object's own fields, and a null data
		// is written as a null marker, so the reader gets null back.
		dest.writeParcelable(data, flags);
		dest.writeString(jsonData);
		dest.writeString(msg);
		dest.writeString(errorMsg);
		dest.writeInt(result);
	}

	public static final Parcelable.Creator<TDataReaderList> CREATOR = new Parcelable.Creator<TDataReaderList>() {

		@Override
		public TDataReaderList createFromParcel(Parcel source) {
			return new TDataReaderList(source);
		}

		@Override
		public TDataReaderList[] newArray(int size) {
			return new TDataReaderList[size];
		}

	};

	public TDataReaderList(Parcel source) {
		// ReaderList's class loader lets the Parcel resolve the recorded class name; a loader that
		// cannot see ReaderList would fail to rebuild it.
		data = source.readParcelable(ReaderList.class.getClassLoader());
		jsonData = source.readString();
		msg = source.readString();
		errorMsg = source.readString();
		result = source.readInt();
	}

	public TDataReaderList() {
	}
}
