/*
 * Wraps a flat list of name and time entries. Success is result 1. StatisticsListAdapter joins
 * each entry into one row of text.
 */
package com.elnoren.mobile.wifi.apiresponse;

import java.util.List;

/**
 * The server's answer to a department's entries of one kind on a day: {"result": 1, "data":
 * [{"name": "Li Hua", "time": "09:12"}]}.
 */
public class StatisticsListResponse {

    private int result;
    private List<Entry> data;

    public boolean isSuccess() {
        return result == 1;
    }

    public List<Entry> getData() {
        return data;
    }

    /** Who, and when or for how long. */
    public static class Entry {
        private String name;
        /**
         * Kept as the server's text, so it can be a clock time or a duration; it is shown as is.
         */
        private String time;

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }
    }
}
