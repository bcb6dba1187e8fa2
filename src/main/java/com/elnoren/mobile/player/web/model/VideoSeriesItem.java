/*
 * Describes one episode of a video series and moves it between components as a Parcelable. It
 * holds ids, name, speaker, play, cover, transcode and subtitle URLs, a list of ClarityItem
 * entries, series id and name, a play flag, summary and module id. writeToParcel and the Parcel
 * constructor handle their fields in the same order, and a change to one has to be mirrored in the
 * other or every later value is read at the wrong place. CREATOR routes unparcelling through the
 * Parcel constructor.
 */
package com.elnoren.mobile.player.web.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.videoplayer.model.ClarityItem;

import java.util.List;

public class VideoSeriesItem implements Parcelable {
    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the size asked for.
     */
    public static final Creator<VideoSeriesItem> CREATOR = new Creator<VideoSeriesItem>() {
        @Override
        public VideoSeriesItem createFromParcel(Parcel in) {
            return new VideoSeriesItem(in);
        }

        @Override
        public VideoSeriesItem[] newArray(int size) {
            return new VideoSeriesItem[size];
        }
    };
    public String videoId;
    public String videoName;
    public String speaker;
    public String videoUrl;//播放地址
    public List<ClarityItem> clarityList;//播放清晰度列表集合
    public String coverUrl;//封面地址
    public String m3u8Url;//转码地址
    public String seriesId;//系列id
    public String series;//系列名称
    /**
     * Explicitly 0 for every new instance, including ones made with the no-argument constructor,
     * and carried through the parcel as a plain int.
     */
    public int currentPlay = 0;//是否正在播放
    public String abstractInfo;
    public String subtitleUrl;//字幕文件地址
    public int position;//第几集
    public int moduleId;

    public int getModuleId() {
        return moduleId;
    }

    public String getAbstractInfo() {
        return abstractInfo;
    }

    public List<ClarityItem> getClarityList() {
        return clarityList;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCurrentPlay() {
        return currentPlay;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public String getSeries() {
        return series;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAbstractInfo(String abstractInfo) {
        this.abstractInfo = abstractInfo;
    }

    public void setClarityList(List<ClarityItem> clarityList) {
        this.clarityList = clarityList;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCurrentPlay(int currentPlay) {
        this.currentPlay = currentPlay;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.videoName);
        dest.writeString(this.speaker);
        dest.writeString(this.videoUrl);
        // Each ClarityItem writes itself through its own Parcelable writer, and a null list is
        // written as a -1 count so that it reads back as null rather than as an empty list.
        dest.writeTypedList(this.clarityList);
        dest.writeString(this.coverUrl);
        dest.writeString(this.m3u8Url);
        dest.writeString(this.seriesId);
        dest.writeString(this.series);
        dest.writeInt(this.currentPlay);
        dest.writeString(this.abstractInfo);
        dest.writeString(this.subtitleUrl);
        dest.writeInt(this.moduleId);
    }

    public VideoSeriesItem(){

    }
    public VideoSeriesItem(Parcel in) {
        this.videoId = in.readString();
        this.videoName = in.readString();
        this.speaker = in.readString();
        this.videoUrl = in.readString();
        // Must use ClarityItem.CREATOR to match writeTypedList above, and it builds a fresh
        // ArrayList from the items read.
        this.clarityList = in.createTypedArrayList(ClarityItem.CREATOR);
        this.coverUrl = in.readString();
        this.m3u8Url = in.readString();
        this.seriesId = in.readString();
        this.series = in.readString();
        this.currentPlay = in.readInt();
        this.abstractInfo = in.readString();
        this.subtitleUrl = in.readString();
        this.moduleId = in.readInt();
    }

}
