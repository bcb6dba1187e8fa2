/*
 * Mutable static settings read elsewhere; push defaults to on, and the base activity is named by
 * its class name.
 */
package app.push;

/**
 * Push settings: whether push is on in this build and the activity at the base of the app's task.
 */
public class PushConfig {
    public static boolean enabled = true;
    public static String activityClassName = "com.elnoren.mobile.main.ui.MainTabActivity";
}
