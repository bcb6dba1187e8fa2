package com.elnoren.mobile.notify;

/**
 * The answer to pinning or unpinning a reply of a notice.
 */
public class NoticeReplyTopResult {
}
