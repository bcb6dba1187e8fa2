/*
 * Collects the chosen notice receivers in four public lists, which start empty, and offers them as
 * one flat list of SelReceiverInfo, as a total count and with repeated persons removed. It parcels
 * itself as one JSON string through JsonParser, so all four lists go across whole and the creator
 * rebuilds them by parsing.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.common.json.JsonParser;

/**
 * The receivers chosen for a notice: persons, groups, departments and classes. It travels as its
 * JSON form.
 */
public class SelPersonInfo implements Parcelable {
    public ArrayList<ContactPersonInfo> list_person = new ArrayList<>();
    public ArrayList<Group> list_group = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> list_dept = new ArrayList<>();
    public ArrayList<Clazz> list_clazz = new ArrayList<>();

    /** Every chosen receiver, persons first, then groups, departments and classes. */
    public ArrayList<SelReceiverInfo> getSelDataInfo() {
        ArrayList<SelReceiverInfo> all = new ArrayList<>();
        // The array fixes the output order, and each item is wrapped whatever its type. Example: 2
        // persons and 1 class give 3 entries, the persons at 0 and 1, the class at 2.
        for (ArrayList<?> list : new ArrayList<?>[]{list_person, list_group, list_dept, list_clazz}) {
            for (Object item : list) {
                all.add(new SelReceiverInfo(item));
            }
        }
        return all;
    }

    public void addItem(ContactPersonInfo person) {
        // Does not check for repeats; updateData(true) removes persons with the same uid later.
        list_person.add(person);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.get().toJson(this));
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel source) {
            return JsonParser.get().fromJson(source.readString(), SelPersonInfo.class);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };

    /** How many receivers are chosen. */
    public int getSize() {
        // Counts every list as it stands: 2 persons with the same uid count as 2 until
        // updateData(true) runs.
        return list_person.size() + list_group.size() + list_dept.size() + list_clazz.size();
    }

    /** Drops persons chosen twice (by uid) when unique is set. */
    public void updateData(boolean unique) {
        if (!unique) {
            return;
        }
        Set<String> seen = new HashSet<>();
        Iterator<ContactPersonInfo> iterator = list_person.iterator();
        while (iterator.hasNext()) {
            ContactPersonInfo person = iterator.next();
            // The first person with a given uid is kept and later ones removed, while persons with
            // a null uid are all kept; removing through the iterator keeps the loop from throwing
            // ConcurrentModificationException.
            if (person.getUid() != null && !seen.add(person.getUid())) {
                iterator.remove();
            }
        }
    }
}
