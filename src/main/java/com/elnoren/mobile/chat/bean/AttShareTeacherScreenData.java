/*
 * Carries the int code for how a teacher's screen is shared.
 */
package com.elnoren.mobile.chat.bean;

/**
 * How a teacher's screen is shared.
 */
public class AttShareTeacherScreenData {
    private int screenShareType;

    public int getScreenShareType() {
        return screenShareType;
    }
}
