/*
 * Gives out one shared sink: messages go to PushManager.showMessage with the same arguments, and
 * tokens are dropped.
 */
package app.push;

import android.content.Context;

/**
 * The app's push sink: a message is shown as a notification; the token needs nothing more.
 */
public class PushSinkProvider {
    private static final PushSink SINK = new PushSink() {
        @Override
        public void onPushMessage(Context context, String title, String summary, String userId) {
            PushManager.getInstance().showMessage(context, title, summary, userId);
        }

        // Does nothing with the token.
        @Override
        public void onTokenReceived(Context context, String token) {
        }
    };

    public static PushSink getSink() {
        return SINK;
    }
}
