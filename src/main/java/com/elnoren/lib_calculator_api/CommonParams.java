/*
 * Holds the two strings the calculator keyboard opens with, each set and read through plain
 * accessors; neither is checked, so either may be null.
 */
package com.elnoren.lib_calculator_api;

/**
 * What the calculator keyboard starts with: the input's value and its label.
 */
public class CommonParams {
    private String value;
    private String inputBoxLabel;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getInputBoxLabel() {
        return inputBoxLabel;
    }

    public void setInputBoxLabel(String inputBoxLabel) {
        this.inputBoxLabel = inputBoxLabel;
    }
}
