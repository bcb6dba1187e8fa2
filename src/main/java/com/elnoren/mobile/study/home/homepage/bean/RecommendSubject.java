/*
 * Holds a subject recommended on the home page: the raw attachment string, the ResourceLog record,
 * the subscribe count and whether the user subscribed. firstSubject and lastSubject mark its place
 * at the ends of its list. Setters let the count, the subscribed flag and the list ends be updated
 * after parsing. The whole object crosses a Parcel as one JSON string made by JsonParser.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.ui.ResourceLog;

import app.common.json.JsonParser;

/**
 * A subject recommended on the home page: the resource as JSON (attachment), its record, its
 * subscribe count, whether the user subscribed, and whether it is the first or last of its list.
 * It travels in a Parcel as JSON.
 */
public class RecommendSubject implements Parcelable {
    public String attachment;
    public ResourceLog resourceLog;
    /**
     * A long, so large counts do not overflow. It is set through setSubscribeCount and has no
     * getter here.
     */
    public long subscribeCount;
    public boolean subscribe;
    /**
     * Both flags default to false and are set only through their setters. An object in the middle
     * of a list keeps both false.
     */
    public boolean firstSubject;
    public boolean lastSubject;

    public RecommendSubject() {
    }

    public String getAttachment() {
        return attachment;
    }

    public ResourceLog getResourceLog() {
        return resourceLog;
    }

    public void setResourceLog(ResourceLog resourceLog) {
        this.resourceLog = resourceLog;
    }

    public void setSubscribeCount(long subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setFirstSubject(boolean firstSubject) {
        this.firstSubject = firstSubject;
    }

    public void setLastSubject(boolean lastSubject) {
        this.lastSubject = lastSubject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field, flags and count included, goes into the one JSON string. A field added
        // later travels only if JsonParser writes it.
        dest.writeString(JsonParser.getInstance().toJson(this));
    }

    public static final Creator<RecommendSubject> CREATOR = new Creator<RecommendSubject>() {
        @Override
        public RecommendSubject createFromParcel(Parcel source) {
            // Reads the single string written above back into a new object. Missing fields stay at
            // their defaults.
            return JsonParser.getInstance().fromJson(source.readString(), RecommendSubject.class);
        }

        @Override
        public RecommendSubject[] newArray(int size) {
            return new RecommendSubject[size];
        }
    };
}
