package com.elnoren.mobile.notify.bean;

/**
 * Whom the user may send notices to.
 */
public class NoticeSendAuthInfo {
}
