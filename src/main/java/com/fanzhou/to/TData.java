/*
 * Models an answer that Gson fills from the JSON fields result, data, msg and errorMsg; result
 * stays 0 when its field is absent.
 */
package com.fanzhou.to;

/**
 * A server answer: result 1 for success, the data, and a message or error message.
 */
public class TData<T> {

    private int result;
    private T data;
    private String msg;
    private String errorMsg;
    /** The answer as it came, for callers that read fields the type does not hold. */
    private String json;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getJson() {
        return json;
    }

    /**
     * DepDataLoader sets this after parsing, so it holds the text even when parsing failed.
     */
    public void setJson(String json) {
        this.json = json;
    }
}
