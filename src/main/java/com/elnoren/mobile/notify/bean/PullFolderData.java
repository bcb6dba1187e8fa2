/*
 * Holds one page of folders with its paging values and the sent-notice count. It has getters only,
 * so nothing in this class sets its fields, and list reads null until something else fills it.
 */
package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * One page of notice folders changed since a time, with the count of notices the user sent.
 */
public class PullFolderData {

    private List<Folders> list;
    private long lastValue;
    private int lastPage;
    private int mySendNoticeCount;
    private long offsetValue;
    private long pageSize;

    public List<Folders> getList() {
        return list;
    }

    public long getLastValue() {
        return lastValue;
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getMySendNoticeCount() {
        return mySendNoticeCount;
    }

    public long getOffsetValue() {
        return offsetValue;
    }

    public long getPageSize() {
        return pageSize;
    }
}
