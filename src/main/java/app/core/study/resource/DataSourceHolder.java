/*
 * Collects attachments and notifies one listener when rows are added, unless paused. pause and
 * resume only toggle a flag; destroy empties the list and drops the listener.
 */
package app.core.study.resource;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds where a list's rows come from, for the screens that list them: the attachments of the
 * rows, and a listener told when they change while the screen is in front.
 */
public class DataSourceHolder {

    /** Told that the rows' data changed. */
    public interface DataChangeListener {
        void onUpdate();
    }

    private final List<Attachment> attachments = new ArrayList<>();
    private DataChangeListener listener;
    private boolean paused;

    public DataSourceHolder(Context context, DataChangeListener listener) {
        this.listener = listener;
    }

    /** Adds the attachments of a row (null adds none) and tells the listener. */
    public void addAttachments(List<Attachment> list) {
        // Empty or null input returns before the listener, so it is told only of real additions.
        if (list == null || list.isEmpty()) {
            return;
        }
        attachments.addAll(list);
        if (!paused && listener != null) {
            listener.onUpdate();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        // Clears the flag only; rows added while paused are kept, but the listener is not told of
        // them.
        paused = false;
    }

    public void destroy() {
        attachments.clear();
        listener = null;
    }
}
