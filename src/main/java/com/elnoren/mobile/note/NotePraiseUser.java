/*
 * Adapts praise records to ContactPersonInfo so a praise list can reuse the person display: each
 * setter named after a praise field writes into the matching inherited person field.
 */
package com.elnoren.mobile.note;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * A person who liked a note or notice; shown in the lists of people, so the praise fields fill
 * the person's uid, puid, name, school and photo.
 */
public class NotePraiseUser extends ContactPersonInfo {
    private int praiseId;

    /**
     * The numeric ids are stored as decimal text, for example 10086 becomes "10086".
     */
    public void setCreaterPuid(int createrPuid) {
        setPuid(String.valueOf(createrPuid));
    }

    public void setCreaterUserId(int createrUserId) {
        setUid(String.valueOf(createrUserId));
    }

    public void setCreateUserName(String createUserName) {
        setName(createUserName);
    }

    /** The id of the praise record. */
    public void setId(int id) {
        praiseId = id;
    }

    public void setSchoolName(String schoolName) {
        setSchoolname(schoolName);
    }

    public void setUphoto(String uphoto) {
        setPic(uphoto);
    }
}
