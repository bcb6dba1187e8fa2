package com.elnoren.mobile.group;

/**
 * The server's answer to posting a topic or reply from the topic editor.
 */
public class ReplyResult {
}
