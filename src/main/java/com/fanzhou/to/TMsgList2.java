/*
 * Holds result, errorMsg and a payload of type T read from "data" instead of "msg".
 */
package com.fanzhou.to;

/**
 * A server answer whose payload stands under "data": result 1 for success.
 */
public class TMsgList2<T> {
    private int result;
    private T data;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
