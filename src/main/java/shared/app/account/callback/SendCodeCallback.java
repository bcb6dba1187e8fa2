/*
 * Declares the start, failure and success steps; the last two each carry a message.
 */
package shared.app.account.callback;

/**
 * Follows the sending of a verification code to a phone.
 */
public interface SendCodeCallback {
    void onStart();

    void onError(String errorMsg);

    void onSuccess(String successMsg);
}
