/*
 * Models one page of a list, as filled from JSON: the items, the totals, whether this is the last
 * page, and the cursor for the next page.
 */
package com.fanzhou.to;

import java.util.List;

/**
 * A page of a list as the server sends it: the items, the count of all items and of pages.
 */
public class TList<T> {

    private List<T> list;
    private int allCount;
    private int pageCount;
    /** 1 on the last page. */
    private int lastPage;
    /** Where the next page starts, to ask for it. */
    private String lastValue;

    /**
     * Null when the answer has no "list" field, because Gson leaves fields that are absent from
     * the JSON unset.
     */
    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }
}
