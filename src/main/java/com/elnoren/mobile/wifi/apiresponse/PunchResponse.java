/*
 * Wraps one PunchBean, which itself holds the recorded punch; success is result 1.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.PunchBean;

/**
 * The server's answer to a clock-in: {"result": 1, "data": {"punch": {...}}}.
 */
public class PunchResponse {

    private int result;
    private PunchBean data;

    public boolean isSuccess() {
        return result == 1;
    }

    public PunchBean getData() {
        // The punch itself is one level deeper, at getData().getPunch().
        return data;
    }
}
