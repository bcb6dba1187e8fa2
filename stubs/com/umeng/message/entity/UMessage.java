/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which can't be had here: a push message.
 */
package com.umeng.message.entity;

public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    public String custom;
    public int builder_id;

    @Override
    public String toString() {
        return "UMessage{" + msg_id + ", " + title + "}";
    }
}
