/*
 * A sticker entry holding only the resource name given to the constructor; there is no setter.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A sticker of the input's sticker panel, named by its resource name.
 */
public class ExpressionInfo {
    private String resName;

    public ExpressionInfo(String resName) {
        this.resName = resName;
    }

    public String getResName() {
        return resName;
    }
}
