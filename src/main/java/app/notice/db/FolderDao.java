/*
 * Stores Folders items as JSON rows in notice_folder for the signed-in account, keyed by folder
 * id.
 */
package app.notice.db;

import android.content.Context;

import com.elnoren.mobile.notify.bean.Folders;

/**
 * The notice folders of the signed-in account.
 */
public class FolderDao extends JsonRowDao<Folders> {

    private static FolderDao instance;

    private FolderDao(Context context) {
        super(context, "notice_folder", Folders.class);
    }

    public static synchronized FolderDao getInstance(Context context) {
        if (instance == null) {
            instance = new FolderDao(context.getApplicationContext());
        }
        return instance;
    }

    public void save(Folders folder) {
        // The id becomes text by concatenation, so folder 42 is stored under "42", and saving it
        // again replaces that row.
        save(folder.getId() + "", folder);
    }
}
