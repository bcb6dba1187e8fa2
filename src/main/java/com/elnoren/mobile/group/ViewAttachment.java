package com.elnoren.mobile.group;

/**
 * An attachment as a topic screen shows it.
 */
public class ViewAttachment {
}
