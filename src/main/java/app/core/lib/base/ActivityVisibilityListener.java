/*
 * Gives no-op bodies for both app-state events, so a subclass overrides only the events it reacts
 * to.
 */
package app.core.lib.base;

import android.app.Activity;

/**
 * An {@link AppStateListener} that overrides only the events it needs.
 */
public abstract class ActivityVisibilityListener implements AppStateListener {
    @Override
    public void onForeground(Activity activity) {
    }

    @Override
    public void onBackground(Activity activity) {
    }
}
