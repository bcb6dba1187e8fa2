/*
 * Process-wide hub around the push SDK. startService enables the push agent and starts the
 * helpers; stopService disables it and cancels the registration. The dispatch methods fan the
 * token, results and messages out to every registered callback in order of registration. Callbacks
 * are never removed, and one added twice is called twice.
 */
package app.push;

import android.content.Context;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops the push SDK and hands its token, results and messages to the registered
 * callbacks.
 */
public class PushCenter {
    private static final PushCenter INSTANCE = new PushCenter();

    /**
     * A plain list with no duplicate check; every dispatch iterates a copy, so a callback may add
     * another during a dispatch without a ConcurrentModificationException.
     */
    private final List<PushCallback> callbacks = new ArrayList<>();

    public static PushCenter getInstance() {
        return INSTANCE;
    }

    public void addCallback(PushCallback callback) {
        callbacks.add(callback);
    }

    /** Starts the push SDK; its device token comes back through {@link #dispatchToken}. */
    public void startService(Context context) {
        // The agent is enabled before the helper is initialized and push is started.
        PushAgent.getInstance(context.getApplicationContext()).enable();
        UmengPushHelper.getInstance().initialize(context.getApplicationContext());
        PushManager.getInstance().startPush(context);
    }

    /** Stops the push SDK and removes this device from the server's push list. */
    public void stopService(Context context) {
        // Mirrors startService: the agent is disabled first, then the registration is cancelled.
        PushAgent.getInstance(context.getApplicationContext()).disable();
        PushManager.getInstance().cancelRegistration(context, null);
    }

    public void dispatchToken(Context context, String token) {
        for (PushCallback callback : new ArrayList<>(callbacks)) {
            callback.onTokenReceived(context, token);
            // Each callback gets both calls back to back before the next callback is called.
            callback.updateToken(context, token);
        }
    }

    public void dispatchResult(Context context, int state) {
        for (PushCallback callback : new ArrayList<>(callbacks)) {
            callback.onResult(context, state);
        }
    }

    public void dispatchMessage(Context context, String title, String content, String extra) {
        for (PushCallback callback : new ArrayList<>(callbacks)) {
            callback.onPushMessage(context, title, content, extra);
        }
    }
}
