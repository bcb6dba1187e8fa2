/*
 * Contract for an activity that relays messages, given as an int "what" and a Bundle, to the
 * ClassChangeReceiver objects its screens registered through addMessageReceiver and removed
 * through removeMessageReceiver.
 */
package app.client.base.ui;

import android.app.Activity;
import android.os.Bundle;

import app.core.bridge.message.ClassChangeReceiver;

/**
 * An activity that passes its messages on to the receivers its screens add.
 */
public interface ActivityCallback {
    void addMessageReceiver(ClassChangeReceiver receiver);

    void removeMessageReceiver(ClassChangeReceiver receiver);

    /**
     * The activity that started this one, or null.
     */
    Activity previousActivity();

    /**
     * Passes a message to the receivers this activity's screens added.
     */
    void sendMessage(int what, Bundle bundle);
}
