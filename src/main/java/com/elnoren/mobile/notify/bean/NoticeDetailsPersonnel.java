package com.elnoren.mobile.notify.bean;

/**
 * Who a notice went to, as its detail lists them.
 */
public class NoticeDetailsPersonnel {
}
