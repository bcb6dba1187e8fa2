/*
 * Keeps one shared record of note sync work: the status of each queued note by its cid, and the
 * cid uploading now. Both are read under the instance's lock.
 */
package app.chat.group;

import java.util.HashMap;
import java.util.Map;

/**
 * The notes being synced to the server: the sync status of each queued note by its cid, and the
 * cid of the one uploading now.
 */
public class NoteUploadManager {
    private static NoteUploadManager instance;

    private final Map<String, Integer> uploadStatuses = new HashMap<>();
    private String uploadingCid;

    public static synchronized NoteUploadManager getInstance() {
        if (instance == null) {
            instance = new NoteUploadManager();
        }
        return instance;
    }

    /** The note's sync status in the queue, or -1 when the queue holds no such note. */
    public synchronized int getUploadStatus(String cid) {
        Integer status = uploadStatuses.get(cid);
        // A cid the map lacks, null included, gives -1.
        return status == null ? -1 : status;
    }

    public synchronized String getUploadingCid() {
        return uploadingCid;
    }
}
