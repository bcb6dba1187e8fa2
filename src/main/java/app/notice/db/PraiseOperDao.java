/*
 * Stores pending praises as JSON rows in the notice_praise_oper table through JsonRowDao. The key
 * joins the praise's type, notice id and reply id, so save and delete find the same row.
 */
package app.notice.db;

import android.content.Context;

import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;

/**
 * Praises given on this device that wait to be sent to the server, one per notice or reply.
 */
public class PraiseOperDao extends JsonRowDao<NoticePraiseOperInfo> {

    /**
     * One instance per process, made lazily on first use while the class lock is held.
     */
    private static PraiseOperDao instance;

    private PraiseOperDao(Context context) {
        super(context, "notice_praise_oper", NoticePraiseOperInfo.class);
    }

    public static synchronized PraiseOperDao getInstance(Context context) {
        if (instance == null) {
            instance = new PraiseOperDao(context.getApplicationContext());
        }
        return instance;
    }

    public void save(NoticePraiseOperInfo praise) {
        // The key is type, notice id and reply id joined by underscores; for example, type 1,
        // notice 7 and reply 0 give "1_7_0".
        save(praise.getType() + "_" + praise.getNoticeId() + "_" + praise.getReplyId(), praise);
    }

    public void delete(NoticePraiseOperInfo praise) {
        // Builds the key exactly as save does, since any other form would miss the stored row.
        delete(praise.getType() + "_" + praise.getNoticeId() + "_" + praise.getReplyId());
    }
}
