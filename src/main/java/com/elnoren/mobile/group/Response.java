/*
 * Carries a server reply through a constructor and getters only: a success flag, a message and an
 * untyped data payload that callers must cast to the type they expect.
 */
package com.elnoren.mobile.group;

/**
 * A plain reply of the group server: whether it succeeded, its message and its data.
 */
public class Response {

    private boolean result;
    private String msg;
    private Object data;

    public Response(boolean result, String msg, Object data) {
        this.result = result;
        this.msg = msg;
        this.data = data;
    }

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
