/*
 * Wraps the screen-sharing details in one data object, which getData returns.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A teacher's screen shared to a chat.
 */
public class AttShareTeacherScreen {
    private AttShareTeacherScreenData data;

    public AttShareTeacherScreenData getData() {
        return data;
    }
}
