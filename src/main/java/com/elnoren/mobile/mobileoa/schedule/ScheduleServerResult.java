/*
 * The public fields and the getters reach the same values; data stays raw JSON text for the caller
 * to parse into the type it expects.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * The to-do server's answer: result 1 on success, else 0 with errorMsg; data as JSON text.
 */
public class ScheduleServerResult {

    public int result;
    public String errorMsg;
    public String data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getData() {
        return data;
    }
}
