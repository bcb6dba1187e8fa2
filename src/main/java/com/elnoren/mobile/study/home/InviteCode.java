/*
 * Holds one invite code in public fields, each with a getter that returns it unchanged. The three
 * flags are ints, not booleans, with 1 meaning yes.
 */
package com.elnoren.mobile.study.home;

/**
 * An organisation invite code bound to the account: the unit's name, the code, whether the code
 * is shown (isshowcode 1), whether the user may delete it (canDel 1) and whether it is in force
 * (isActive 1).
 */
public class InviteCode {
    public String displayname;
    public String dwcode;
    public int isshowcode;
    public int canDel;
    public int isActive;

    public String getDisplayname() {
        return displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public int getCanDel() {
        return canDel;
    }

    public int getIsActive() {
        return isActive;
    }
}
