/*
 * Department model that parcels itself as one JSON string through JsonParser and is rebuilt by
 * parsing that string, so its fields, including those declared below the creator, travel in that
 * string rather than in a fixed parcel order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.json.JsonParser;

/**
 * A department of the unit's contacts.
 */
public class ContactsDepartmentInfo implements Parcelable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole bean travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Parcelable.Creator<ContactsDepartmentInfo> CREATOR = new Parcelable.Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel source) {
            return JsonParser.get().fromJson(source.readString(), ContactsDepartmentInfo.class);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };

    /**
     * Declared after CREATOR, which does not affect parceling here, as the JSON form rather than
     * declaration order carries the fields.
     */
    private String fid;
    private String unit;

    /** The unit the department belongs to. */
    public String getFid() {
        return fid;
    }

    public String getUnit() {
        return unit;
    }

    /** The name of the unit the department belongs to. */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Creator id stored as an int, while the department and unit ids in this class are strings.
     */
    private int creatorid;

    /** The person who made the department. */
    public int getCreatorid() {
        return creatorid;
    }
}
