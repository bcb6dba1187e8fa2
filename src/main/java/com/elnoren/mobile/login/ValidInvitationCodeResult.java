/*
 * Answer data to an invitation-code check: bizType tells what the code is for, and Params carries
 * the uid and puid of the account it names, both as ints.
 */
package com.elnoren.mobile.login;

/**
 * The data of the server's answer to an invitation code: the kind of business the code belongs
 * to and the account it names.
 */
public class ValidInvitationCodeResult {

    private int bizType;
    private Params params;

    public int getBizType() {
        return bizType;
    }

    public Params getParams() {
        return params;
    }

    /** The account that the code names. */
    public static class Params {
        private int uid;
        private int puid;

        public int getUid() {
            return uid;
        }

        public int getPuid() {
            return puid;
        }
    }
}
