/*
 * Extends ResponseResult with Object data, so the usual result fields sit beside type and three
 * addresses. A caller checks type first and, when it is not 1, offers the change, login and merge
 * addresses. PersonViewModel.modifyPhone reads its answers into this class.
 */
package com.elnoren.mobile.login.personalInfo;

import com.elnoren.mobile.main.branch.model.ResponseResult;

/**
 * The answer to a phone number change: type 1 when the number was free and is changed; else the
 * number belongs to another account, and the addresses say how to update it, sign in with it or
 * bind the two accounts.
 */
public class PhoneEditResult extends ResponseResult<Object> {
    private int type;
    private String changeUrl;
    private String loginUrl;
    private String mergeUrl;

    public int getType() {
        return type;
    }

    public String getChangeUrl() {
        return changeUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getMergeUrl() {
        return mergeUrl;
    }
}
