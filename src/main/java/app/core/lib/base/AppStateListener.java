package app.core.lib.base;

import android.app.Activity;

/**
 * Hears the app come to the foreground and go to the background.
 */
public interface AppStateListener {
    /** The app came to the foreground; activity is the one now shown. */
    void onForeground(Activity activity);

    /** The app went to the background; activity is the last one shown. */
    void onBackground(Activity activity);
}
