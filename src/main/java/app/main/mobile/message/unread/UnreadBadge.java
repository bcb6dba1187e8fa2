/*
 * Holds one process-wide unread count, changed either by deltas from callers or by a full recount
 * from NoticeDao; both paths are synchronized on the same instance, so they never interleave.
 */
package app.main.mobile.message.unread;

import android.content.Context;

import app.notice.db.NoticeDao;

/**
 * The count of unread notices shown on the messages badge.
 */
public class UnreadBadge {

    private static UnreadBadge instance;
    private final Context context;
    private int count;

    private UnreadBadge(Context context) {
        this.context = context;
    }

    public static synchronized UnreadBadge getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the lasting instance holds on to no screen.
            instance = new UnreadBadge(context.getApplicationContext());
        }
        return instance;
    }

    /** Adds count to the badge, or takes it away when add is false. */
    public synchronized void updateCount(int count, boolean add) {
        // Clamped at zero: with 3 unread, taking away 5 gives max(0, 3 - 5) = 0 rather than -2.
        this.count = Math.max(0, this.count + (add ? count : -count));
    }

    /** Counts the unread notices of the local store afresh. */
    public synchronized void refresh() {
        count = NoticeDao.getInstance(context).countUnreadAll();
    }
}
