/*
 * Wraps the list of invite codes. list stays null until something assigns it.
 */
package com.elnoren.mobile.study.home;

import java.util.List;

/**
 * The user's home configuration of invite codes: the codes bound to the account.
 */
public class InviteCodeData {
    public List<InviteCode> list;
}
