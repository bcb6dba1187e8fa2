/*
 * Callback that a host activity calls with a message code and a bundle of extras meant for the
 * screens it holds.
 */
package app.core.bridge.message;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the messages that a host activity passes to the screens it holds.
 */
public interface ClassChangeReceiver {
    void onReceive(Activity activity, int what, Bundle bundle);
}
