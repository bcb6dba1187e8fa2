/*
 * Record of an opened resource that keeps the resource as JSON text in resourceJson and as a
 * transient Resource that getResource parses on demand. setResource only sets the cached object
 * and leaves resourceJson as it was, so the two can differ until the JSON is set as well.
 */
package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

import app.common.json.JsonParser;

/**
 * A record of a resource the user opened: the resource's cataid and key, the resource as JSON, its
 * title, and whether it is pinned to the top (topSign 1).
 */
public class ResourceLog {
    public String cataid;
    public String key;
    public String resourceJson;
    /**
     * Transient, so Gson leaves it out by default; when the record is stored as JSON, only
     * resourceJson carries the resource.
     */
    public transient Resource resource;
    public String title;
    public int topSign;
    /** 1 for a record the server recommends rather than one the user opened. */
    public int recommendType;
    /** When the record was last kept, in milliseconds. */
    public long updateTime;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTopSign() {
        return topSign;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    /** The resource this record is of, read from its JSON the first time; null without JSON. */
    public Resource getResource() {
        // Parses once; with no JSON it stays null, and a new JSON set after a parse does not
        // replace the cached object.
        if (resource == null && resourceJson != null) {
            resource = JsonParser.getInstance().fromJson(resourceJson, Resource.class);
        }
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
