/*
 * Carries a note's praise state from the list that loaded it to whoever subscribes; all fields are
 * fixed at construction.
 */
package com.study.app.note.event;

import com.elnoren.mobile.group.PraiseUser;

import java.util.List;

/**
 * Posted by the praise list of a note with its praisers and their count; type 2 is a note.
 */
public class NotePraiseEvent {

    private final String noteCid;
    private final int type;
    private final int praiseCount;
    private final List<PraiseUser> praiseUsers;

    public NotePraiseEvent(String noteCid, int type, int praiseCount, List<PraiseUser> praiseUsers) {
        this.noteCid = noteCid;
        this.type = type;
        this.praiseCount = praiseCount;
        // The list is stored and returned as given, so later changes to it by the poster show
        // through to readers.
        this.praiseUsers = praiseUsers;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public int getType() {
        return type;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public List<PraiseUser> getPraiseUsers() {
        return praiseUsers;
    }
}
