/*
 * PushCenter calls these with the context passed to its dispatch methods; for each token,
 * onTokenReceived runs before updateToken on the same callback.
 */
package app.push;

import android.content.Context;

/**
 * Told by {@link PushCenter} of the push SDK's device token, its results and its messages.
 */
public interface PushCallback {
    void onTokenReceived(Context context, String token);

    /** Registers the token with the server when it is new or its registration is old. */
    void updateToken(Context context, String token);

    void onResult(Context context, int state);

    void onPushMessage(Context context, String title, String content, String extra);
}
