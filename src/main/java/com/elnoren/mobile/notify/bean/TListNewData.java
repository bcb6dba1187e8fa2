/*
 * Holds one page as a list of T, read only through getList.
 */
package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * A page of a list as the notice server sends it.
 */
public class TListNewData<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
