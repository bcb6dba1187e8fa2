/*
 * Stores notice changes as JSON rows in the notice_oper table through the shared JsonRowDao base,
 * using the notice's id as the row key, so each notice has exactly one key.
 */
package app.notice.db;

import android.content.Context;

import com.elnoren.mobile.notify.bean.NoticeOperInfo;

/**
 * Notice changes made on this device that wait to be sent to the server, one per notice.
 */
public class NoticeOperDao extends JsonRowDao<NoticeOperInfo> {

    /**
     * One instance per process, made lazily on first use while the class lock is held.
     */
    private static NoticeOperDao instance;

    private NoticeOperDao(Context context) {
        super(context, "notice_oper", NoticeOperInfo.class);
    }

    public static synchronized NoticeOperDao getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not keep an activity alive
            // after it closes.
            instance = new NoticeOperDao(context.getApplicationContext());
        }
        return instance;
    }

    public void save(NoticeOperInfo operation) {
        // Appending to an empty string turns the id into the key text; for example, id 42 becomes
        // "42".
        save(operation.getId() + "", operation);
    }
}
