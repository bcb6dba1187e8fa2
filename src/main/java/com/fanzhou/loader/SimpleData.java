/*
 * Holds the result code and message of an answer that carries no data.
 */
package com.fanzhou.loader;

/**
 * A plain server answer: result 1 for success, and its message.
 */
public class SimpleData {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
