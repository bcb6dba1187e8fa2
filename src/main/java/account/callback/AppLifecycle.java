/*
 * The three events of the account's lifecycle, implemented in full or through
 * AccountChangeListener.
 */
package account.callback;

/**
 * Hears when the user signs in, signs out, or the signed-in account changes.
 */
public interface AppLifecycle {
    void onLogin();

    void onLogout();

    void onAccountChanged();
}
