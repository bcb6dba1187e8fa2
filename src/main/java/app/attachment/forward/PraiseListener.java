/*
 * Two callbacks that a page implements to follow notes: a praise or edit of a note, and a lock
 * taken or released. Each carries a NotifyFrom telling where the change came from.
 */
package app.attachment.forward;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

/**
 * Told by {@link com.study.app.note.NoteNotifier} when a note was praised or changed on another
 * page, and when a page locks a note while it works on it.
 */
public interface PraiseListener {

    void onPraiseChanged(NoteInfo info, NotifyFrom from);

    void onCooperateChanged(boolean lock, NotifyFrom from);
}
