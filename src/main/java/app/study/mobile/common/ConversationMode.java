/*
 * Constants for the two ways a chat reads messages: 0 and 1.
 */
package app.study.mobile.common;

/**
 * How a chat reads its messages: straight from its conversation, or through the cache.
 */
public class ConversationMode {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_CACHE = 1;
}
