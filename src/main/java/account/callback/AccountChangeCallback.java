/*
 * Callback with one method, run whenever the signed-in account or its profile changes.
 */
package account.callback;

/**
 * Told when the signed-in account or its profile changes.
 */
public interface AccountChangeCallback {
    void onChanged();
}
