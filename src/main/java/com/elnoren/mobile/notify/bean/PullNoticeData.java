/*
 * Holds one page of notices with the same paging values as the folder page: lastValue, lastPage,
 * offsetValue and pageSize. It has getters only, so list reads null until its fields are set.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;
import java.util.List;

/**
 * One page of notices changed since a time, as the server sends it.
 */
public class PullNoticeData {

    private List<NoticeInfo> list;
    private long lastValue;
    private int lastPage;
    private long offsetValue;
    private long pageSize;

    public List<NoticeInfo> getList() {
        return list;
    }

    public long getLastValue() {
        return lastValue;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getOffsetValue() {
        return offsetValue;
    }

    public long getPageSize() {
        return pageSize;
    }
}
