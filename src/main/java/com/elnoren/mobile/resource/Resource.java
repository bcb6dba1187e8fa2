/*
 * A resource entry that moves between JSON, parcels and typed beans. When Gson maps this class,
 * content goes through ContentText, so it always holds JSON text. getContents turns that text into
 * a bean once through ResourceClassBridge and caches it in the transient contents field. A parcel
 * carries the whole object as one JSON string, which the same parser reads back.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.json.JsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * A resource entry of the user's resource list; cataid names its kind and content holds its JSON
 * (read from JSON that gives it as text or as an object), contents the bean it stands for.
 */
public class Resource implements Parcelable {
    private String cataid;
    private String cataName;
    private String key;
    /**
     * Under Gson, content may arrive as a string or as a nested object and is always kept as text.
     */
    @JsonAdapter(ContentText.class)
    private String content;
    private long cfid;
    private int order;
    private String owner;
    private String unitId;
    private String referer;
    /**
     * Transient, so Gson skips it by default; after unparcelling it is rebuilt on the first
     * getContents call.
     */
    private transient Object contents;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /** The content as the bean its kind stands for (see ResourceClassBridge), or null. */
    public Object getContents() {
        // Parses once and caches the bean; a null result is not cached, so a resource with no bean
        // is parsed again on every call.
        if (contents == null) {
            contents = ResourceClassBridge.parseContent(this);
        }
        return contents;
    }

    /** Reads "content" as its JSON text when it comes as an object; writes it as text. */
    public static class ContentText implements JsonSerializer<String>, JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            // Always writes a JSON string, so content read from an object goes back out as quoted
            // text, for example {"a":1} becomes "{\"a\":1}".
            return new JsonPrimitive(src);
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A string is kept as is; an object or array becomes its JSON text, so {"a":1} is kept
            // as the text {"a":1}.
            return json.isJsonPrimitive() ? json.getAsString() : json.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Relies on JsonParser reading back what it writes; the cached contents bean does not
        // travel, since it is transient.
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            // Reads the single string that writeToParcel wrote; the two sides must stay matched.
            return JsonParser.get().fromJson(source.readString(), Resource.class);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
