/*
 * A checked exception that keeps the HTTP status in code; code 404 gives the message "HTTP 404".
 */
package com.elnoren.library.network;

/**
 * The server answered with an HTTP error code.
 */
public class ServerException extends Exception {
    public final int code;

    public ServerException(int code) {
        super("HTTP " + code);
        this.code = code;
    }
}
