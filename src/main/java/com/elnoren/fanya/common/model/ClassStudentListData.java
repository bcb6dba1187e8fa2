/*
 * One page of a class's students, read only through getters.
 */
package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * A page of a class's students: its number, the page count and the id of its last student, from
 * which the next page goes on.
 */
public class ClassStudentListData<T> {
    private int page;
    private int pageCount;
    private String lastClazzPersonId;
    private List<T> list;

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The id from which the next page's request goes on.
     */
    public String getLastClazzPersonId() {
        return lastClazzPersonId;
    }

    public List<T> getList() {
        return list;
    }
}
