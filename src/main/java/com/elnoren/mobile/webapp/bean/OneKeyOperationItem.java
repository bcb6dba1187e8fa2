/*
 * Describes one operation (type, title and generic data) and passes it between components by
 * turning the whole item into JSON through JsonParser. Because generic types are erased at
 * runtime, the data's class name travels ahead of the JSON. CREATOR uses that name to build a
 * parameterized type with DataParser.type, so the data is rebuilt as that class.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.loader.DataParser;

import app.common.json.JsonParser;

/**
 * An operation that a page asks the user to carry out with one tap: its kind, the title shown for
 * it and what it works on (data, of the type the page's kind needs).
 */
public class OneKeyOperationItem<T> implements Parcelable {
    private String type;
    private String title;
    private T data;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public T getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The data's class goes first, so that the item can be read back with its data's type.
        dest.writeString(data == null ? "" : data.getClass().getName());
        // The whole item, data included, is written as one JSON string, so its three fields must
        // stay convertible by JsonParser.
        dest.writeString(JsonParser.getInstance().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OneKeyOperationItem> CREATOR = new Creator<OneKeyOperationItem>() {
        @Override
        public OneKeyOperationItem createFromParcel(Parcel in) {
            String dataClass = in.readString();
            String json = in.readString();
            try {
                // When no class name was written (the data was null), the type argument is Object.
                // For example, a written name "java.lang.String" yields the type
                // OneKeyOperationItem<String>.
                Class<?> type = dataClass.isEmpty() ? Object.class : Class.forName(dataClass);
                return JsonParser.getInstance().fromJson(json, DataParser.type(OneKeyOperationItem.class, type));
            } catch (ClassNotFoundException e) {
                // If the named class cannot be loaded on the reading side, the item is still read,
                // but with no type argument for its data.
                return JsonParser.getInstance().fromJson(json, OneKeyOperationItem.class);
            }
        }

        @Override
        public OneKeyOperationItem[] newArray(int size) {
            return new OneKeyOperationItem[size];
        }
    };
}
