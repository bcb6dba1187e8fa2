package com.elnoren.mobile.group;

/**
 * Where a reply stands in the reply list: its record number and the count of all replies.
 */
public class ReplyPosition {

    private int record;
    private int allCount;

    public int getRecord() {
        return record;
    }

    public int getAllCount() {
        return allCount;
    }
}
