package com.elnoren.mobile.group;

/**
 * The circle of a topic in the dynamic feed.
 */
public class Group4Newest extends Group {
}
