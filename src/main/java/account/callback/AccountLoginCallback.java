/*
 * Single-method callback that a caller hands over to be run after the user has signed in.
 */
package account.callback;

/**
 * Runs once the user is signed in.
 */
public interface AccountLoginCallback {
    void onLogin();
}
