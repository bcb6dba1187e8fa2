/*
 * Static build facts: the fixed application id, and the debug flag copied from StudyBuildConfig
 * when the class loads.
 */
package app;

import com.elnoren.mobile.StudyBuildConfig;

/**
 * Build facts that library code reads without a context.
 */
public class AppConfig2 {
    public static String applicationId = "com.elnoren.mobile";

    public static boolean debug = StudyBuildConfig.DEBUG;
}
