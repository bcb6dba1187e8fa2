/*
 * Names the two layouts; it holds no data or behaviour.
 */
package com.elnoren.mobile.rklive;

/**
 * How the live class screen is laid out: the document strip above the chat (NORMAL), or the
 * document over the whole screen (LARGE).
 */
public enum RkWindowStyle {
    NORMAL, LARGE
}
