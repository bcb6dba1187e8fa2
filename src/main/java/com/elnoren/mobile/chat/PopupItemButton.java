/*
 * Lists the actions that a message's popup menu can offer, one constant for each button.
 */
package com.elnoren.mobile.chat;

/**
 * The buttons of a message's menu.
 */
public enum PopupItemButton {
    BUTTON_COPY, BUTTON_TODO, BUTTON_SAVE_TO_CLOUD, BUTTON_FORWARD, BUTTON_DELETE, BUTTON_WITHDRAW,
    BUTTON_TO_TEXT, BUTTON_EDIT, BUTTON_MULTI_SELECT, BUTTON_REPLY, BUTTON_REPLY_PERSON
}
