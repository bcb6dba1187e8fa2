/*
 * Holds how many class activities are unfinished and, for a single one, its live parameters or its
 * page address; all three are read through getters only, and nothing here sets them.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveParams;

/**
 * The class activities the user has not looked at yet: how many, and for a single one its live
 * stream (description) or its page (href).
 */
public class NoFinishActiveInfo {
    private int count;
    private LiveParams description;
    private String href;

    public int getCount() {
        return count;
    }

    public LiveParams getDescription() {
        return description;
    }

    public String getHref() {
        return href;
    }
}
