/*
 * Collects contacts under one head letter and orders both the groups and the people in them:
 * groups compare by letter with "#" forced last, people by shown name without regard to case.
 */
package com.elnoren.study.contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The people of a contact list under one head letter of their names' pinyin; groups sort by that
 * letter, with "#" (names that start with no letter) last.
 */
public class ContactPersonGroup implements Comparable<ContactPersonGroup> {
    private final String headPinyin;
    private final List<ContactPersonInfo> personList = new ArrayList<>();

    public ContactPersonGroup(String headPinyin) {
        this.headPinyin = headPinyin;
    }

    public String getHeadPinyin() {
        return headPinyin;
    }

    public List<ContactPersonInfo> getPersonList() {
        return personList;
    }

    public void addPersonInfo(ContactPersonInfo personInfo) {
        personList.add(personInfo);
    }

    /** Sorts the people by the names they are shown with. */
    public void sortPersonInfo() {
        // String.valueOf turns a null shown name into "null", so such a person sorts as if named
        // that and no exception is thrown.
        Collections.sort(personList, (a, b) -> String.valueOf(a.getShowName())
                .compareToIgnoreCase(String.valueOf(b.getShowName())));
    }

    @Override
    public int compareTo(ContactPersonGroup other) {
        boolean hash = "#".equals(headPinyin);
        boolean otherHash = "#".equals(other.headPinyin);
        // Exactly one of the two is "#", and that one goes after: "#" against "A" gives 1, "A"
        // against "#" gives -1.
        if (hash != otherHash) {
            return hash ? 1 : -1;
        }
        // Case-sensitive comparison, so "B" against "A" is positive and lowercase letters sort
        // after all uppercase ones.
        return headPinyin.compareTo(other.headPinyin);
    }
}
