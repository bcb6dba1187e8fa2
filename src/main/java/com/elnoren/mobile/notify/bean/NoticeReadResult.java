package com.elnoren.mobile.notify.bean;

/**
 * The answer to marking a notice read.
 */
public class NoticeReadResult {
}
