/*
 * A checked exception with a fixed message and no cause or extra fields.
 */
package com.elnoren.library.network;

/**
 * A request succeeded but its answer held no data.
 */
public class ApiDataEmptyException extends Exception {

    public ApiDataEmptyException() {
        super("没有数据");
    }
}
