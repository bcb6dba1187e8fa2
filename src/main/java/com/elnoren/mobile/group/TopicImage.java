/*
 * Models an image of a topic, reply or note as a mutable bean. It carries server urls, a local
 * path, its size and its place in the list. It parcels itself as one JSON string made by
 * JsonParser, and CREATOR parses that string back. Nested PreviewConfig therefore travels as part
 * of the same JSON.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;
import com.fanzhou.common.PreviewConfig;

/**
 * An image of a topic, reply or note: its server urls, local file and size.
 */
public class TopicImage implements Parcelable {
    /**
     * Kept next to litimg as a separate url; neither is derived from the other.
     */
    private String imgUrl;
    private String litimg;
    /**
     * Held alongside the server urls, so one image can carry both a local file and a server url.
     */
    private String localPath;
    private String code;
    /**
     * Width and height default to 0 when not set, so code that divides by them must handle 0.
     */
    private int width;
    private int height;
    /**
     * Defaults to 0, the same value as a real first position, so an unset position looks like the
     * first one.
     */
    private int position;
    private boolean uploadOriginal;
    /** What the image viewer offers for this image. */
    private PreviewConfig config;

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // config is included in this string, so PreviewConfig must also be serializable by
        // JsonParser.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<TopicImage> CREATOR = new Parcelable.Creator<TopicImage>() {
        @Override
        public TopicImage createFromParcel(Parcel source) {
            // Reads back the single string written above.
            return JsonParser.get().fromJson(source.readString(), TopicImage.class);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };
}
