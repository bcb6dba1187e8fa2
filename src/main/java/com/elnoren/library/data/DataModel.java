/*
 * Read-only holder of a response's result code and typed payload; with no setters, both stay 0 and
 * null unless filled reflectively.
 */
package com.elnoren.library.data;

/**
 * A server answer of the form {"result":1,"msg":"...","data":{...}}: result 1 means success.
 */
public class DataModel<T> {

    private int result;
    private T data;

    public int getResult() {
        return result;
    }


    public T getData() {
        return data;
    }
}
