/*
 * Stand-in for the analytics SDK's event counter (com.umeng.analytics), which can't be had here.
 * It keeps the events and the errors it is told of, newest last.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> errors = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        // Only kept in memory here; the SDK sends events to its servers.
        events.add(eventId);
    }

    public static void reportError(Context context, String error) {
        errors.add(error);
    }
}
