package com.elnoren.study.contacts;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;

/**
 * The receivers chosen for a notice: persons, groups, departments and classes.
 */
public class SelPersonInfo {
    public ArrayList<ContactPersonInfo> list_person = new ArrayList<>();
    public ArrayList<Group> list_group = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> list_dept = new ArrayList<>();
    public ArrayList<Clazz> list_clazz = new ArrayList<>();

    /** Every chosen receiver, persons first, then groups, departments and classes. */
    public ArrayList<SelReceiverInfo> getSelDataInfo() {
        ArrayList<SelReceiverInfo> all = new ArrayList<>();
        for (ArrayList<?> list : new ArrayList<?>[]{list_person, list_group, list_dept, list_clazz}) {
            for (Object item : list) {
                all.add(new SelReceiverInfo(item));
            }
        }
        return all;
    }
}
