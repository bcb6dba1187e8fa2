/*
 * Reads the stored Note for one list row in the background and posts a SyncStatusRunnable with
 * that note to the adapter's handler, which then sets the row's sync label.
 */
package app.note.detail;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.Note;

import viewholder.ItemViewHolder;
import app.note.db.NoteDbHelper;

public class NoteSyncTask implements Runnable{

    public final ShareDynamicAdapter adapter;
    public final DynamicDataInfo info;
    public final boolean showTopic;
    public final ItemViewHolder holder;
    public final int openedState;

    public NoteSyncTask(ShareDynamicAdapter adapter, DynamicDataInfo info, boolean hasLabel, ItemViewHolder helper,
                  int openedState) {
        this.adapter = adapter;
        this.info = info;
        this.showTopic = hasLabel;
        this.holder = helper;
        this.openedState = openedState;
    }

    @Override public void run() {
        // Runs on the adapter's executor, so no view is touched here; all view changes wait for
        // the posted runnable on handler.
        Note note = NoteDbHelper.getInstance(adapter.context).getNote(info.getNote().getCid());
        adapter.handler.post(new SyncStatusRunnable(this, note));
    }
}
