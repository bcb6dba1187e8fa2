/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.elnoren.mobile.live;

/**
 * A live stream could not be played.
 */
public class LiveException extends Exception {

    public LiveException(String message) {
        super(message);
    }
}
