/*
 * Holds the settings for an upload request and lets them be passed between Android components as a
 * Parcelable: three timeouts and a map of string request parameters. writeToParcel writes the map
 * size, then each key and value pair, then the connect, read and write timeouts. The Parcel
 * constructor reads the values back in that same order, so any change to one must be made to the
 * other.
 */
package com.elnoren.mobile.clouddisk.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CloudUploadConfig implements Parcelable {

	public long connectTimeOut;
	public long writeTimeOut;
	public long readTimeOut;

	/**
	 * Starts as an empty map, so putRequestParams works on a new instance; putting an existing key
	 * replaces its value.
	 */
	public Map<String, String> params = new HashMap<>();

	public CloudUploadConfig() {
	}

	public long getConnectTimeOut() {
		return connectTimeOut;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public long getReadTimeOut() {
		return readTimeOut;
	}

	public long getWriteTimeOut() {
		return writeTimeOut;
	}

	public void putRequestParams(String key, String value) {
		params.put(key, value);
	}

	public void setConnectTimeOut(long connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public void setReadTimeOut(long readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public void setWriteTimeOut(long writeTimeOut) {
		this.writeTimeOut = writeTimeOut;
	}



	/**
	 * Implement Parcelable api
	 */
	public static final Creator<CloudUploadConfig> CREATOR = new Creator<CloudUploadConfig>() {
		@Override
		public CloudUploadConfig createFromParcel(Parcel parcel) {
			return new CloudUploadConfig(parcel);
		}

		@Override
		public CloudUploadConfig[] newArray(int i) {
			return new CloudUploadConfig[i];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(params.size());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			parcel.writeString(entry.getKey());
			parcel.writeString(entry.getValue());
		}
		// The timeouts are written as connect, read, write, which is not their declaration order;
		// the constructor below reads them in the same order.
		parcel.writeLong(connectTimeOut);
		parcel.writeLong(readTimeOut);
		parcel.writeLong(writeTimeOut);
	}

	public CloudUploadConfig(Parcel parcel) {
		int size = parcel.readInt();
		// The size read first is used as the initial capacity and as the count of key and value
		// pairs to read.
		params = new HashMap<>(size);
		for (int i = 0; i < size; i++) {
			String key = parcel.readString();
			String value = parcel.readString();
			params.put(key, value);
		}

		connectTimeOut = parcel.readLong();
		readTimeOut = parcel.readLong();
		writeTimeOut = parcel.readLong();
	}
}
