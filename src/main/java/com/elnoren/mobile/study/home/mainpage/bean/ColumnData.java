/*
 * A column entry inside a recommendation, carried between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, with the
 * nested ColumnInfo and TagInfo loaded through their own class loaders, so both methods must
 * change together. getResource lazily turns the JSON in sourceData into a Resource and caches it
 * in a transient field that is not written to the parcel.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;

public class ColumnData implements Parcelable {

    /**
     * status defaults to 0, the same value as STATUS_NO.
     */
    public static int STATUS_YES = 1;
    public static int STATUS_NO = 0;

    public int columnId;
    public int id;
    public String sourceData;
    public String url;
    public ColumnInfo info;
    public int status = 0;
    public TagInfo tagInfo;

    /**
     * 由 sourceData 解析出的资源缓存
     */
    public transient Resource cResource;

    public ColumnData(Parcel in) {
        columnId = in.readInt();
        id = in.readInt();
        sourceData = in.readString();
        url = in.readString();
        info = in.readParcelable(ColumnInfo.class.getClassLoader());
        status = in.readInt();
        tagInfo = in.readParcelable(TagInfo.class.getClassLoader());
    }

    public static final Creator<ColumnData> CREATOR = new Creator<ColumnData>() {
        @Override
        public ColumnData createFromParcel(Parcel in) {
            return new ColumnData(in);
        }

        @Override
        public ColumnData[] newArray(int size) {
            return new ColumnData[size];
        }
    };

    public int getColumnId() {
        return columnId;
    }

    public int getId() {
        return id;
    }

    public ColumnInfo getInfo() {
        return info;
    }

    public Resource getResource() {
        // Parses only when nothing is cached and sourceData is non-empty; a parse failure is
        // swallowed and leaves the cache null, so the next call tries again. A copy made from a
        // parcel starts with an empty cache and parses again from sourceData.
        if (cResource == null && !StringUtils2.isEmpty(sourceData)) {
            try {
                cResource = (Resource) JsonParser.getInstance().fromJson(sourceData,
                        (new TypeToken<Resource>() {
                        }).getType());
            } catch (Exception e) {
            }
        }
        return cResource;
    }

    public String getSourceData() {
        return sourceData;
    }

    public int getStatus() {
        return status;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(ColumnInfo info) {
        this.info = info;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor field by field; a new field goes at the
        // same position in both.
        dest.writeInt(columnId);
        dest.writeInt(id);
        dest.writeString(sourceData);
        dest.writeString(url);
        dest.writeParcelable(info, flags);
        dest.writeInt(status);
        dest.writeParcelable(tagInfo, flags);
    }
}
