/*
 * isSuccess is true only for result 1. data is null unless the answer carries it.
 */
package com.elnoren.mobile.wifi.apiresponse;

/**
 * The server's answer to the attendance rules: {"result": 1, "data": {...}} when it has them.
 */
public class AttendanceRulesResponse {

    private int result;
    private AttendanceRulesBean data;

    public boolean isSuccess() {
        // The default 0 also counts as failure.
        return result == 1;
    }

    public AttendanceRulesBean getData() {
        return data;
    }
}
