/*
 * A plain mutable holder of three capture settings, with no logic or checks.
 */
package com.elnoren.mobile.course.screenRecorder;

/**
 * How the class screen is captured on a timer: whether it is on, the page's function config and
 * the interval in seconds.
 */
public class ScreenCaptureConfig {
    /**
     * The function config is kept as a raw string; nothing here parses it.
     */
    private String funconfig;
    /**
     * Stored as an int, with no check of its range.
     */
    private int enable;
    private int internal;

    public String getFunconfig() {
        return funconfig;
    }

    public void setFunconfig(String funconfig) {
        this.funconfig = funconfig;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getInternal() {
        return internal;
    }

    public void setInternal(int internal) {
        this.internal = internal;
    }
}
