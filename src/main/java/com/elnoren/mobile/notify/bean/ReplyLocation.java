package com.elnoren.mobile.notify.bean;

/**
 * Where a reply stands in the replies of a notice.
 */
public class ReplyLocation {
}
