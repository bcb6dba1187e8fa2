/*
 * Keeps NoticeFolderOperInfo items as JSON rows in notice_folder_oper, scoped to the signed-in
 * account. Its store method stays package-private, so only classes in this package choose the
 * keys.
 */
package app.notice.db;

import android.content.Context;

import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;

/**
 * Folder changes made on this device that wait to be sent to the server, one per folder.
 */
public class FolderOperDao extends JsonRowDao<NoticeFolderOperInfo> {

    private static FolderOperDao instance;

    private FolderOperDao(Context context) {
        super(context, "notice_folder_oper", NoticeFolderOperInfo.class);
    }

    public static synchronized FolderOperDao getInstance(Context context) {
        if (instance == null) {
            instance = new FolderOperDao(context.getApplicationContext());
        }
        return instance;
    }
}
