/*
 * Separates the call's outcome (outer result, 1 for success) from the check's own outcome (inner
 * Data.result). data may be null when the outer result is not 1.
 */
package com.elnoren.mobile.wifi.apiresponse;

/**
 * The server's answer to a check: {"result": 1, "data": {"result": n}}, n the check's outcome.
 */
public class CommonResponse {

    private int result;
    private Data data;

    public boolean isSuccess() {
        return result == 1;
    }

    public Data getData() {
        return data;
    }

    /** The check's outcome. */
    public static class Data {
        private int result;

        /**
         * Meaningful only when the outer isSuccess is true; otherwise Data may be absent.
         */
        public int getResult() {
            return result;
        }
    }
}
