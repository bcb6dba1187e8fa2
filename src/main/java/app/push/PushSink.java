/*
 * Receives push messages, with a title, summary and user id, and the device token.
 */
package app.push;

import android.content.Context;

/**
 * Where push messages and tokens end up in the app.
 */
public interface PushSink {
    void onPushMessage(Context context, String title, String summary, String userId);

    void onTokenReceived(Context context, String token);
}
