/*
 * One item of the recommendation feed, passed between components as a Parcelable and holding
 * nested column entries, a ResourceInfo and an OtherInfo. MainPageViewModel compares items by id
 * to find new ones, sends id when disliking, and reports views by statId. The Parcel constructor
 * mirrors writeToParcel field by field, so the two must be edited together. getResource lazily
 * parses sourceData into a Resource and caches it in a transient field that is not parceled.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;

import java.util.List;
import app.common.util.StringUtils2;

public class RecommendData implements Parcelable {

    public long creatorPuid;
    public String dataType;
    /**
     * id is what MainPageViewModel compares to spot repeated items between lists and what
     * dislikeRecommend sends as the stat id.
     */
    public int id;
    public ResourceInfo info;
    public String resourceId;
    public String resourceType;
    public String columnType;
    public String tags;
    public List<String> thumb;
    public String title;
    public String url;
    public String moreLink;
    public int moreType;
    public String styleType;
    /**
     * Nested column entries, parceled as a typed list through ColumnData.CREATOR.
     */
    public List<ColumnData> data;
    public String sourceData;
    public OtherInfo other;
    public String info2;
    /**
     * statusTag has no accessor here but is still carried through the parcel.
     */
    public int statusTag;
    /**
     * statId is what reportNewRecommends joins with commas and reportRecommendView sends alone.
     */
    public String statId;
    public int webHeight;

    /**
     * 由 sourceData 解析出的资源缓存
     */
    public transient Resource rResource;

    public RecommendData(Parcel in) {
        creatorPuid = in.readLong();
        dataType = in.readString();
        id = in.readInt();
        info = in.readParcelable(ResourceInfo.class.getClassLoader());
        resourceId = in.readString();
        resourceType = in.readString();
        columnType = in.readString();
        tags = in.readString();
        // thumb and data are rebuilt as new ArrayLists; a null list written by writeStringList or
        // writeTypedList comes back as null.
        thumb = in.createStringArrayList();
        title = in.readString();
        url = in.readString();
        moreLink = in.readString();
        moreType = in.readInt();
        styleType = in.readString();
        data = in.createTypedArrayList(ColumnData.CREATOR);
        sourceData = in.readString();
        other = in.readParcelable(OtherInfo.class.getClassLoader());
        info2 = in.readString();
        statusTag = in.readInt();
        statId = in.readString();
        webHeight = in.readInt();
    }

    public static final Creator<RecommendData> CREATOR = new Creator<RecommendData>() {
        @Override
        public RecommendData createFromParcel(Parcel in) {
            return new RecommendData(in);
        }

        @Override
        public RecommendData[] newArray(int size) {
            return new RecommendData[size];
        }
    };

    public String getColumnType() {
        return columnType;
    }

    public long getCreatorPuid() {
        return creatorPuid;
    }

    public List<ColumnData> getData() {
        return data;
    }

    public String getDataType() {
        return dataType;
    }

    public int getId() {
        return id;
    }

    public ResourceInfo getInfo() {
        return info;
    }

    public String getInfo2() {
        return info2;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public int getMoreType() {
        return moreType;
    }

    public OtherInfo getOther() {
        return other;
    }

    public Resource getResource() {
        // Parses only when nothing is cached and sourceData is non-empty; a parse failure is
        // swallowed and leaves the cache null, so the next call tries again, and a copy made from
        // a parcel parses afresh.
        if (rResource == null && !StringUtils2.isEmpty(sourceData)) {
            try {
                rResource = (Resource) JsonParser.getInstance().fromJson(sourceData,
                        (new TypeToken<Resource>() {
                        }).getType());
            } catch (Exception e) {
            }
        }
        return rResource;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getSourceData() {
        return sourceData;
    }

    public String getStatId() {
        return statId;
    }

    public String getStyleType() {
        return styleType;
    }

    public String getTags() {
        return tags;
    }

    public List<String> getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getWebHeight() {
        return webHeight;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setCreatorPuid(long creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setData(List<ColumnData> data) {
        this.data = data;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(ResourceInfo info) {
        this.info = info;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public void setMoreType(int moreType) {
        this.moreType = moreType;
    }

    public void setOther(OtherInfo other) {
        this.other = other;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setThumb(List<String> thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebHeight(int webHeight) {
        this.webHeight = webHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly, including the long creatorPuid
        // first and statusTag before statId; a new field goes at the same position in both.
        dest.writeLong(creatorPuid);
        dest.writeString(dataType);
        dest.writeInt(id);
        dest.writeParcelable(info, flags);
        dest.writeString(resourceId);
        dest.writeString(resourceType);
        dest.writeString(columnType);
        dest.writeString(tags);
        dest.writeStringList(thumb);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(moreLink);
        dest.writeInt(moreType);
        dest.writeString(styleType);
        dest.writeTypedList(data);
        dest.writeString(sourceData);
        dest.writeParcelable(other, flags);
        dest.writeString(info2);
        dest.writeInt(statusTag);
        dest.writeString(statId);
        dest.writeInt(webHeight);
    }
}
