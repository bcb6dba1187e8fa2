/*
 * Carries the outcome code and message of an invite-code request in two public fields.
 */
package com.elnoren.mobile.study.home;

/**
 * The server's answer to verifying, recovering or quitting an invite code: result 1 for success,
 * with a message.
 */
public class InviteCodeResult {
    public int result;
    public String msg;
}
