/*
 * Carries the reminder settings of a notice as five channel pairs, each an int switch with a long
 * time beside it. They are set and read through plain getters and setters, with no logic between
 * them. Nothing ties a time to its switch, so setting one leaves the other as it was.
 */
package com.elnoren.mobile.notify.bean;

/**
 * How and when the receivers of a notice are reminded: e-mail, text message, voice call, app and WeChat.
 */
public class NoticeRemindInfo {

    /**
     * Each switch is an int and each time a long. Unset fields read 0, so a time of 0 can't be
     * told apart from one never set.
     */
    private int send_msg_email;
    private long send_email_time;
    /**
     * The text-message channel's switch is send_msg_sms, but its time is kept in send_msg_time,
     * not in a field named after sms.
     */
    private int send_msg_sms;
    private long send_msg_time;
    private int send_msg_voice;
    private long send_voice_time;
    private int send_msg_app;
    private long send_app_time;
    private int send_msg_wx;
    private long send_wx_time;

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public void setSend_email_time(long send_email_time) {
        this.send_email_time = send_email_time;
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public void setSend_msg_voice(int send_msg_voice) {
        this.send_msg_voice = send_msg_voice;
    }

    public long getSend_voice_time() {
        return send_voice_time;
    }

    public void setSend_voice_time(long send_voice_time) {
        this.send_voice_time = send_voice_time;
    }

    public int getSend_msg_app() {
        return send_msg_app;
    }

    public void setSend_msg_app(int send_msg_app) {
        this.send_msg_app = send_msg_app;
    }

    public long getSend_app_time() {
        return send_app_time;
    }

    public void setSend_app_time(long send_app_time) {
        this.send_app_time = send_app_time;
    }

    public int getSend_msg_wx() {
        return send_msg_wx;
    }

    public void setSend_msg_wx(int send_msg_wx) {
        this.send_msg_wx = send_msg_wx;
    }

    public long getSend_wx_time() {
        return send_wx_time;
    }

    public void setSend_wx_time(long send_wx_time) {
        this.send_wx_time = send_wx_time;
    }
}
