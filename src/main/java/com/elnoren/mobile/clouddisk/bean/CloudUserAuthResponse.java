/*
 * A change response whose nested Data holds the user's share role and the unit-administrator flag.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The user's rights on a disk or a share: the share role, and whether the user administers the
 * unit's disk.
 */
public class CloudUserAuthResponse extends CloudBaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Filled from the response JSON and only read; a missing role reads as 0 and a missing flag as
     * false.
     */
    public static class Data {
        private int role;
        private boolean isSuperAdmin;

        public int getRole() {
            return role;
        }

        public boolean isIsSuperAdmin() {
            return isSuperAdmin;
        }
    }
}
