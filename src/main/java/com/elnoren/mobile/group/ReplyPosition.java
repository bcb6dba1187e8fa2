/*
 * Exposes a reply's place in the list (record, allCount and root_id) through getters only, with no
 * setters and no constructor arguments.
 */
package com.elnoren.mobile.group;

/**
 * Where a reply stands in the reply list: its record number and the count of all replies.
 */
public class ReplyPosition {

    private int record;
    private int allCount;
    /** The id of the top-level reply that the reply belongs to. */
    private long root_id;

    public int getRecord() {
        return record;
    }

    public int getAllCount() {
        return allCount;
    }

    public long getRoot_id() {
        return root_id;
    }
}
