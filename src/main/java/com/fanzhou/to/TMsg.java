/*
 * Models an answer whose payload of type T sits under "msg", with result 0 when that field is
 * absent and errorMsg for failures.
 */
package com.fanzhou.to;

/**
 * A server answer whose payload stands under "msg": result 1 for success, the message and an error message.
 */
public class TMsg<T> {

    private int result;
    private T msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
