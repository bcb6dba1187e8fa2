/*
 * Reads the course server's common reply: a boolean status, an int result, a message and an error
 * message, none of which can be set here.
 */
package com.elnoren.mobile.fanya.model;

/**
 * The common answer of the course server: whether the request passed (status, or result 1), and
 * its message or error message.
 */
public class CourseBaseResponse {
    private boolean status;
    private int result;
    private String msg;
    private String errorMsg;

    public boolean isStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
