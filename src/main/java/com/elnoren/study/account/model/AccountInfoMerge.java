/*
 * Holds the login page address of an outside account; AccountManager looks these up by merge key.
 */
package com.elnoren.study.account.model;

/**
 * An outside account (the library account, say) merged into the signed-in one.
 */
public class AccountInfoMerge {
    private String loginUrl;

    public AccountInfoMerge(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }
}
