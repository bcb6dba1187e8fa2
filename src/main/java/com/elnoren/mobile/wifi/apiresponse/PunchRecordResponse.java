/*
 * Wraps the day's punches as a nested clockinList. Success is result 1. StatisticsListAdapter
 * turns each record into a row of uid and datetime.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.PunchRecord;

import java.util.List;

/**
 * The server's answer to the day's punches: {"result": 1, "data": {"clockinList": [...]}}.
 */
public class PunchRecordResponse {

    private int result;
    private Data data;

    public boolean isSuccess() {
        return result == 1;
    }

    public Data getData() {
        return data;
    }

    /** The day's punches. */
    public static class Data {
        private List<PunchRecord> clockinList;

        /**
         * StatisticsListAdapter iterates this directly after a successful answer, so a success
         * without the list has no fallback there.
         */
        public List<PunchRecord> getClockinList() {
            return clockinList;
        }
    }
}
