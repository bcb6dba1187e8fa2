/*
 * Holds constant flags read once, when the class loads, from JVM system properties;
 * Boolean.getBoolean is true only when the property exists and equals "true" ignoring case, so
 * both flags default to false.
 */
package com.elnoren.mobile;

/**
 * Build settings of the app.
 */
public final class StudyBuildConfig {
    /**
     * True in debug builds: certificate errors are passed and error details shown.
     */
    public static final boolean DEBUG = Boolean.getBoolean("elnoren.debug");

    /** True in beta builds. */
    public static final boolean IS_BETA = Boolean.getBoolean("elnoren.beta");

    /** The app's package. */
    public static final String APPLICATION_ID = "com.elnoren.mobile";

    private StudyBuildConfig() {
    }
}
