package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;

/**
 * Told of the recorder's state changes, sent through the local broadcast manager; the screen that
 * registers it says what it does with them.
 */
public abstract class RecordBroadCastReceiver extends BroadcastReceiver {
    /** The recording was paused. */
    public static final String ACTION_RECORD_PAUSE = "com.selnevio.recordereditor.ACTION_RECORD_PAUSE";
}
