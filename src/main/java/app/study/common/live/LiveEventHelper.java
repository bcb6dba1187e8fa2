/*
 * Keeps one MutableLiveData per key, created on first request and kept for the life of the
 * process, so posters and observers of a key share it.
 */
package app.study.common.live;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide events by key: whoever observes a key is told each value posted under it.
 */
public class LiveEventHelper {
    private static final Map<String, MutableLiveData<Object>> EVENTS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> MutableLiveData<T> get(String key, Class<T> type) {
        MutableLiveData<Object> event = EVENTS.get(key);
        if (event == null) {
            event = new MutableLiveData<>();
            EVENTS.put(key, event);
        }
        // The cast is unchecked: every caller of a key must use the same type, or a
        // ClassCastException appears where the value is read.
        return (MutableLiveData<T>) (MutableLiveData<?>) event;
    }
}
