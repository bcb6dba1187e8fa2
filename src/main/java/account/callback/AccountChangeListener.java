/*
 * Adapter over AppLifecycle whose three events do nothing, so a subclass overrides only the events
 * it reacts to.
 */
package account.callback;

/**
 * An {@link AppLifecycle} that overrides only the events it needs.
 */
public abstract class AccountChangeListener implements AppLifecycle {
    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onAccountChanged() {
    }
}
