/*
 * A read-only generic wrapper that Gson fills from JSON; the caller fixes T through a TypeToken,
 * as MineViewModel does for Integral.
 */
package com.elnoren.mobile.main.branch.model;

/**
 * The server's common answer: result 1 for success, a message, and the data.
 */
public class ResponseResult<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
