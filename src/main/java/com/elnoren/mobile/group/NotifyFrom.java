/*
 * Two constants that name the page a change came from.
 */
package com.elnoren.mobile.group;

/**
 * Where a change to a note or topic was made: its page in the list or its own detail page.
 */
public enum NotifyFrom {
    TOPICLIST, TOPICBODY
}
