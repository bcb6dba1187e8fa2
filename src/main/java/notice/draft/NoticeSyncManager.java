/*
 * Decides when to start a background notice sync and starts one only while none from this manager
 * is marked as running. fetchSyncStatus sends the per-account pull cursors, stored in preferences
 * under keys that end in the account puid, to the server. It starts a NoticeSyncTask for the parts
 * the server flags with status 1, while startSync forces both parts. The syncing flag is set once
 * the task is queued and cleared by the task's completion callback. The two converters turn a
 * notice or folder into an operation record stamped with the current time.
 */
package notice.draft;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.SyncDataInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.common.task.SimpleTaskCallback;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.note.upload.PrefUtils;
import app.core.mobile.common.ThreadPools;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class NoticeSyncManager {

    public boolean syncing;

    /**
     * Created lazily by getInstance and holding the application context.
     */
    public static NoticeSyncManager instance;

    public Context context;

    public static Executor executor = ThreadPools.getExecutor();

    /**
     * These prefixes must stay equal to the same constants in NoticeSyncTask, which writes the
     * values this class reads.
     */
    public static final String NOTICE_LAST_UPDATE_KEY = "notice_last_update_time_";

    public static final String NOTICE_FOLDER_LAST_UPDATE_KEY = "notice_folder_last_update_time_";


    public NoticeSyncManager(Context context) {
        this.context = context;
    }


    /**
     * 上次拉取数据的时间
     */
    public long getNoticeLastUpdateTime() {
        // Returns 0 when nothing is stored for the current account, and NoticeSyncTask treats 0 as
        // a first, full pull.
        return (long) PrefUtils.get(context, NOTICE_LAST_UPDATE_KEY + AccountManager.getInstance().getAccount().getPuid(), 0L);
    }


    public void fetchSyncStatus() {
        HashMap<String, String> map = new HashMap<>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        map.put("puid", puid);
        // Cursors are sent as decimal strings, so an account that has never pulled sends "0".
        map.put("noticeLastTime", "" + getNoticeLastUpdateTime());
        map.put("folderLastTime", "" + getFolderLastUpdateTime());

        ApiClient.forBaseUrl("https://notice.app.example/").create(NoticeApi.class)
                .syncStatus(map).observeForever(new Observer<ApiResponse<TData<SyncDataInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<SyncDataInfo>> response) {
                // A failed response, a result other than 1 or missing data ends here silently, and
                // nothing is retried.
                if (response.isSuccess()) {
                    TData<SyncDataInfo> tData = response.data;
                    if (tData != null && tData.getResult() == 1) {
                        SyncDataInfo data = tData.getData();
                        if (data != null) {
                            int noticeStatus = data.getNoticeStatus();
                            int folderStatus = data.getFolderStatus();
                            // Each status is passed on as a string. For example, noticeStatus 1
                            // with folderStatus 0 starts a task that pulls notices only. sendTag
                            // is always "0" on this path.
                            if (noticeStatus == 1 || folderStatus == 1) {
                                startSyncTask("0", "" + noticeStatus, "" + folderStatus);
                            }
                        }
                    }
                }
            }
        });
    }

    public long getFolderLastUpdateTime() {
        return (long) PrefUtils.get(context, NOTICE_FOLDER_LAST_UPDATE_KEY + AccountManager.getInstance().getAccount().getPuid(), 0L);
    }

    public boolean isSyncing() {
        return syncing;
    }

    public static NoticeSyncManager getInstance(Context context) {
        if (instance == null) {
            // Stores the application context so the long-lived singleton does not keep the
            // caller's context alive.
            context = context.getApplicationContext();
            instance = new NoticeSyncManager(context);
        }
        return instance;
    }


    public void startSync(String sendTag) {
        // Pulls both notices and folders whatever the server status says.
        startSyncTask(sendTag, "1", "1");
    }

    public void startSyncTask(String sendTag, String syncNoticeStatus, String syncFolderStatus) {
        // Without an account id there is nothing to sync, and no second task starts while syncing
        // is still true.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            return;
        }
        if (syncing) {
            return;
        }
        NoticeSyncTask syncTask = new NoticeSyncTask(context);
        syncTask.setListener(new SimpleTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Cleared whatever the result string is, "true" or "false".
                syncing = false;
            }
        });
        syncTask.executeOnExecutor(executor, sendTag, syncNoticeStatus, syncFolderStatus);
        // Set only after the task has been handed to the shared executor.
        syncing = true;
    }

    /**
     * Snapshots the notice's top, read and folder fields for a later upload. status is the
     * caller's operation code, and NoticeSyncTask uploads status 2 as a delete.
     */
    public NoticeOperInfo toNoticeOperInfo(NoticeInfo info, int status) {
        if (info == null) {
            return null;
        }

        NoticeOperInfo operInfo = new NoticeOperInfo();
        operInfo.setId(info.getId());
        operInfo.setStatus(status);
        operInfo.setInsert_time(System.currentTimeMillis());
        operInfo.setIdCode(info.getIdCode());
        operInfo.setTop(info.getTop());
        operInfo.setIsread(info.getIsread());
        operInfo.setFolderId(info.getFolderId());
        operInfo.setSendTag(info.getSendTag());
        return operInfo;
    }

    /**
     * Same as the notice version. A status of 2 is uploaded by NoticeSyncTask as a folder delete
     * with only the id.
     */
    public NoticeFolderOperInfo toFolderOperInfo(Folders folder, int status) {
        if (folder == null) {
            return null;
        }
        NoticeFolderOperInfo operInfo = new NoticeFolderOperInfo();
        operInfo.setId(folder.getId());
        operInfo.setStatus(status);
        operInfo.setInsert_time(System.currentTimeMillis());
        operInfo.setPid(folder.getPid());
        operInfo.setFolderName(folder.getFolderName());
        operInfo.setTop(folder.getTop());
        operInfo.setOrder(folder.getOrder());
        return operInfo;
    }


}
