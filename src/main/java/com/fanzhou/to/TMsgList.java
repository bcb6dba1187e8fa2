/*
 * Like TMsg, except that "msg" holds a list of T; msg stays null when the answer has none.
 */
package com.fanzhou.to;

import java.util.List;

/**
 * A server answer whose payload under "msg" is a list: result 1 for success.
 */
public class TMsgList<T> {
    private int result;
    private List<T> msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public List<T> getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
