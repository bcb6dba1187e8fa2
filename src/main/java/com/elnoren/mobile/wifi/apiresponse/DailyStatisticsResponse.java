/*
 * Holds one day's department counts for the statistics header, plus the departments the picker can
 * offer. Success is result 1. The arrays are passed to the header as they come.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.DepartmentBean;

import java.util.List;

/**
 * The server's answer to a department's counts of a day: {"result": 1, "data": {"punchNumber":
 * [punched in, punched out], "totalNum": n, "unPunchedCount": n, "leaveStatistics": [leave, go out,
 * overtime, late, leave early], "departments": [{"id": 7, "name": "..."}]}}.
 */
public class DailyStatisticsResponse {

    private int result;
    private Data data;

    public boolean isSuccess() {
        return result == 1;
    }

    public Data getData() {
        return data;
    }

    /** The day's counts, and the departments that can be picked. */
    public static class Data {
        /**
         * Two entries: index 0 punched in, index 1 punched out; the error path in
         * AttendanceStatisticsActivity writes {0, 0} in the same shape.
         */
        private int[] punchNumber;
        private int totalNum;
        private int unPunchedCount;
        /**
         * Five entries in the order leave, go out, overtime, late, leave early; the error path
         * writes five zeros.
         */
        private int[] leaveStatistics;
        /**
         * Read once, to fill an empty department picker.
         */
        private List<DepartmentBean> departments;

        public int[] getPunchNumber() {
            return punchNumber;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public int getUnPunchedCount() {
            return unPunchedCount;
        }

        public int[] getLeaveStatistics() {
            return leaveStatistics;
        }

        public List<DepartmentBean> getDepartments() {
            return departments;
        }
    }
}
