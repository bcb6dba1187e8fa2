package com.elnoren.mobile;

/**
 * Build settings of the app.
 */
public final class StudyBuildConfig {
    /**
     * True in debug builds: certificate errors are passed and error details shown.
     */
    public static final boolean DEBUG = Boolean.getBoolean("elnoren.debug");

    private StudyBuildConfig() {
    }
}
