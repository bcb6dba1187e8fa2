/*
 * Carries the server's reply to a not-interested request: status, read through isStatus, gives the
 * outcome, and msg holds the server's text.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * The server's answer to marking a recommendation as not interesting.
 */
public class UninterestResponse {
    public boolean status;
    public String msg;

    public boolean isStatus() {
        return status;
    }
}
