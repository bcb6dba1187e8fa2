/*
 * Keeps the typed digits in a private buffer and shows one dot per digit. Every append or delete
 * rebuilds the dots from the buffer length, and getInputText returns the real digits.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows a password as it is typed, one hidden digit at a time.
 */
public class VerifyPwdInputView extends TextView {
    private final StringBuilder digits = new StringBuilder();

    public VerifyPwdInputView(Context context) {
        super(context);
    }

    /**
     * Any string is appended as given, so an argument of several characters adds several dots.
     */
    public void appendDigit(String digit) {
        digits.append(digit);
        refresh();
    }

    public void deleteDigit() {
        // Deleting from an empty buffer changes nothing, but the field is still refreshed and
        // stays empty.
        if (digits.length() > 0) {
            digits.deleteCharAt(digits.length() - 1);
        }
        refresh();
    }

    public String getInputText() {
        return digits.toString();
    }

    private void refresh() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            dots.append('●');
        }
        setText(dots);
    }
}
