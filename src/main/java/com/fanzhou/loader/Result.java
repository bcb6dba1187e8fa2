/*
 * Carries one load from DataLoader through the DataParser methods: the raw text, the status, a
 * message and the parsed data.
 */
package com.fanzhou.loader;

/**
 * What a loader gives back: the status (1 for success), a message, the answer as it came and the
 * data parsed from it.
 */
public class Result<T> {

    /**
     * 0 until set, so a load that never ran or failed reads as unsuccessful.
     */
    private int status;
    private String message;
    private String rawData;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The "result" of an answer that names it so; the same as the status. */
    public int getResult() {
        return status;
    }
}
