/*
 * Stores NoticeInfo drafts as JSON rows in notice_draft, keyed by their uu_id, through JsonRowDao,
 * so each account sees only its own drafts.
 */
package app.notice.db;

import android.content.Context;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * The notice drafts of the signed-in account, by uuid, kept apart from the received and sent
 * notices of list_noticeinfo.
 */
public class NoticeDraftDao extends JsonRowDao<NoticeInfo> {

    private static NoticeDraftDao instance;

    private NoticeDraftDao(Context context) {
        super(context, "notice_draft", NoticeInfo.class);
    }

    public static synchronized NoticeDraftDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDraftDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean exist(String uuid) {
        // Finds the row and parses its JSON just to test whether it exists.
        return getById(uuid) != null;
    }

    public NoticeInfo getByUuid(String uuid) {
        return getById(uuid);
    }

    public List<NoticeInfo> getAll() {
        return listAll();
    }

    public void save(NoticeInfo draft) {
        // Saving a draft with an existing uu_id replaces the stored draft.
        save(draft.getUu_id(), draft);
    }

    public void deleteByUuid(String uuid) {
        delete(uuid);
    }
}
