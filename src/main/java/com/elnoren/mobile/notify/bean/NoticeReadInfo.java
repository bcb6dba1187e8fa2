package com.elnoren.mobile.notify.bean;

/**
 * Whether and when one receiver read a notice.
 */
public class NoticeReadInfo {
}
