/*
 * Lazily created singleton that appends message ids to an in-memory list. Duplicates are kept and
 * nothing is removed, so the list grows for the life of the process.
 */
package app.core.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the group messages reported to the server.
 */
public class GroupMessageRecorder {
    private static GroupMessageRecorder instance;
    private final List<String> recorded = new ArrayList<>();

    /**
     * synchronized, so two first callers can't create two instances.
     */
    public static synchronized GroupMessageRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new GroupMessageRecorder();
        }
        return instance;
    }

    public synchronized void record(EMMessage message) {
        recorded.add(message.getMsgId());
    }
}
