/*
 * A share description filled from the server, giving the share's id, its owner's puid and an
 * optional ReadWrite part.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * How a folder is shared: the share's id, its owner's puid and, for a share that others may
 * join and write to, its read-write part.
 */
public class FolderShare {
    private String shareid;
    private String owner;
    /**
     * Null when the share has no read-write part.
     */
    private ReadWrite rw;

    public String getShareid() {
        return shareid;
    }

    public String getOwner() {
        return owner;
    }

    public ReadWrite getRw() {
        return rw;
    }

    /** The read-write share: its id, invite code, join page and end (epoch milliseconds). */
    public static class ReadWrite {
        private String shareid;
        private String inviteCode;
        private String joinpage;
        private long endTime;

        public String getShareid() {
            return shareid;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getJoinpage() {
            return joinpage;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
