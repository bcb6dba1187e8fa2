/*
 * Holds only the book type, 0 until filled, with a getter and no setter.
 */
package com.elnoren.mobile.attachment;

/**
 * A book attached to a message or note (attachment type 39); types 4 to 6 may not be forwarded.
 */
public class AttBook {
    private int bookType;

    public int getBookType() {
        return bookType;
    }
}
