/*
 * Holds one page of items and the total count, as parseList reads them from "data".
 */
package com.fanzhou.loader;

import java.util.List;

/**
 * A page of a list from the server: its items and the count of all items.
 */
public class ListData<T> {

    private List<T> list;
    private int allCount;

    public List<T> getList() {
        return list;
    }

    public int getAllCount() {
        return allCount;
    }
}
