/*
 * Finds the process's Application by reflection on ActivityThread.currentApplication, for code
 * that has no context passed in.
 */
package app.core.common;

import android.app.Application;
import android.content.Context;

/**
 * The application's context, for code that has none at hand: the application of the running
 * process, as the platform tells it.
 */
public class AppContexts {

    public static Context get() {
        try {
            // Any reflective failure becomes an IllegalStateException, so callers see one kind of
            // error.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public static String getString(int resId) {
        // Goes through get, so it throws in the same way when no application is found.
        return get().getString(resId);
    }
}
