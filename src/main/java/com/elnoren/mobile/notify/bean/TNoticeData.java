package com.elnoren.mobile.notify.bean;

/**
 * The notices of the notice home with its unread counts.
 */
public class TNoticeData {
}
