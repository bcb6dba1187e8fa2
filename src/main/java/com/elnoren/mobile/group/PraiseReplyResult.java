package com.elnoren.mobile.group;

/**
 * The server's answer to praising a reply; its result flag is all that callers read.
 */
public class PraiseReplyResult {
}
