/*
 * The three fields have no accessors in this class, so only reflection can fill or read them.
 */
package com.elnoren.mobile.note;

import java.util.List;

/**
 * A list as the server sends it: result 1 for success, the items, or an error message.
 */
public class TListData<T> {
    private int result;
    private List<T> list;
    private String errorMsg;
}
