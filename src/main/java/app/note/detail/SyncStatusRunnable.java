/*
 * Applies a NoteSyncTask's database result to its row while running on the adapter's handler. It
 * shows "同步中", shows "未同步" or clears the label, making the same view changes as
 * ShareDynamicAdapter.updateUploadState.
 */
package app.note.detail;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;

import app.chat.group.NoteUploadManager;
import app.common.util.StringUtils2;

public class SyncStatusRunnable implements Runnable {

    public final NoteSyncTask syncTask;
    public final Note note;

    public SyncStatusRunnable(NoteSyncTask syncTask, Note note) {
        this.syncTask = syncTask;
        this.note = note;
    }

    @Override
    public void run() {
        // The checks run in order. The note NoteUploadManager is currently uploading shows
        // syncing, whatever the database says. Next, a stored note with edit status 1 or 3 shows
        // not synced. A note missing from the database (null) or with any other status clears the
        // label and restores the topic row and private icon as showTopic and openedState allow.
        if (StringUtils2.isEqual(
                NoteUploadManager.getInstance().getUploadingCid(),
                syncTask.info.getNote().getCid())
                ) {
            if (syncTask.showTopic) {
                syncTask.holder.setVisibleOrGone(R.id.ll_Note_Topic, false);
            }
            syncTask.holder.setVisible(R.id.tvUploading, true);
            syncTask.holder.setVisibleOrGone(R.id.iv_icon_private, false);
            syncTask.holder.setText(R.id.tvUploading, "同步中");
        } else if (null != note && (note.getEditStatus() == 1 || note.getEditStatus() == 3)) {
            // 判断数据是否同步
            if (syncTask.showTopic) {
                syncTask.holder.setVisibleOrGone(R.id.ll_Note_Topic, false);
            }
            syncTask.holder.setVisible(R.id.tvUploading, true);
            syncTask.holder.setVisibleOrGone(R.id.iv_icon_private, false);
            syncTask.holder.setText(R.id.tvUploading, "未同步");
        } else {
            syncTask.holder.setVisibleOrGone(R.id.tvUploading, false);

            if (syncTask.showTopic) {
                syncTask.holder.setVisible(R.id.ll_Note_Topic, true);
            }

            if (syncTask.openedState == 0) {
                syncTask.holder.setVisible(R.id.iv_icon_private, true);
            }
        }
    }
}
