/*
 * Runs one notice sync on a background thread. It pulls server changes into the local database and
 * then pushes locally recorded operations back. doInBackground holds the class-wide LOCK, so syncs
 * run one at a time across instances. It checks network and account, and then syncAll posts
 * SyncEvent stage 0, pulls notices and/or folders as the string flags ask, and posts stage 2. It
 * then confirms read notices and uploads notice, folder and praise operations. Pull progress lives
 * in per-account preference cursors, where 0 means a full pull that first clears the local table,
 * and pending local operations win over pulled values until they are uploaded.
 */
package notice.draft;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;
import com.elnoren.mobile.notify.bean.PullFolderData;
import com.elnoren.mobile.notify.bean.PullNoticeData;
import com.elnoren.mobile.notify.bean.UploadResult;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import retrofit2.Response;
import common.log.Logger;
import app.main.base.net.ApiClient;
import com.android.common.utils.CommonUtils;
import app.main.mobile.message.unread.UnreadBadge;
import app.notice.db.FolderDao;
import app.notice.db.FolderOperDao;
import app.notice.db.NoticeDao;
import app.notice.db.NoticeOperDao;
import app.notice.db.PraiseOperDao;
import app.main.mobile.notice.event.SyncEvent;
import app.note.upload.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import common.util.NetworkUtils2;

public class NoticeSyncTask extends AsyncTask<String,String,String>{

    public NoticeDao noticeDao;
    public FolderDao folderDao;
    public NoticeOperDao noticeOperDao;
    public FolderOperDao folderOperDao;
    public PraiseOperDao praiseOperDao;
    public Context context;
    /**
     * The same key prefixes as NoticeSyncManager; the account puid is appended so each account
     * keeps its own cursor.
     */
    public static final String NOTICE_LAST_UPDATE_KEY = "notice_last_update_time_";

    public static final String NOTICE_FOLDER_LAST_UPDATE_KEY = "notice_folder_last_update_time_";

    /**
     * Holds notices that were pulled but not yet written. fetchNotices fills it page by page and
     * handlePendingNotices empties it.
     */
    public List<NoticeInfo> pendingNotices = new ArrayList<>();

    public TaskCallback listener;

    public UnreadBadge unreadBadge;

    public NoticeSyncTask(Context context) {
        this.context = context;
        folderDao = FolderDao.getInstance(context);
        noticeDao = NoticeDao.getInstance(context);
        noticeOperDao = NoticeOperDao.getInstance(context);
        folderOperDao = FolderOperDao.getInstance(context);
        praiseOperDao = PraiseOperDao.getInstance(context);
        unreadBadge = UnreadBadge.getInstance(context);
    }

    /**
     * 同步通知与文件夹，并上传本地操作
     */
    private String syncAll(String... params) {
        // Must run before the cursor is read. When the notice table is empty, both cursors are set
        // to 0, which turns this run into a full pull.
        resetSyncTimesIfEmpty();
        // Reported in both events. It is true only when the notice cursor is 0, meaning a full
        // pull is about to happen.
        boolean syncAll = false;

        long noticeLastUpdateTime = (long) PrefUtils.get(context, NOTICE_LAST_UPDATE_KEY
                + AccountManager.getInstance().getAccount().getPuid(), 0L);
        if (noticeLastUpdateTime == 0) {
            syncAll = true;
        }
        // Stage 0 is posted before any network call and carries the caller's sendTag from
        // params[0].
        EventBus.getDefault().post(new SyncEvent(0, params[0], syncAll));

        // params[1] and params[2] must be exactly "1" to pull notices and folders; any other
        // value, null included, skips that pull.
        if (TextUtils.equals("1", params[1])) {
            fetchNotices();
        }

        if (TextUtils.equals("1", params[2])) {
            fetchFolders();
        }
        // Stage 2 is posted even when a pull above returned early on a failure.
        EventBus.getDefault().post(new SyncEvent(2, params[0], syncAll));

        // Uploads run after the pulls, so handlePendingNotices and fetchFolders can still see
        // pending operation records and keep the local values they hold.
        syncReadStatus();
        //上传操作
        uploadNoticeOperations();
        uploadFolderOperations();
        uploadPraises();
        // Returns "true" even when single requests failed. Those failures are only logged, and
        // their operation records stay for the next run.
        return "true";
    }

    private String doSync(String... params) {
        // Offline or signed out, the task returns "false" without touching the database or posting
        // events.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return "false";
        }
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            return "false";
        }
        return syncAll(params);
    }

    /**
     * 如果删除已经确认的，就删除本地
     *
     * @return 增量执行是否成功
     */
    private boolean handlePendingNotices() {
        boolean isSuccess = true;
        // Each pulled notice is deleted, updated or inserted, and a pending local operation for
        // the same id decides which local fields survive.
        for (NoticeInfo noticeInfo : pendingNotices) {
            if (noticeInfo == null) {
                continue;
            }
            // A personStatus of -1 removes the local notice and also any pending operation for it,
            // so nothing is uploaded for it later.
            if (noticeInfo.getPersonStatus() == -1) {//已删除，删除本地数据
                noticeDao.delete2(noticeInfo);
                noticeOperDao.delete(noticeInfo.getId() + "");
                continue;
            }

            NoticeInfo noticeInfoInDb = noticeDao.getByInfo(noticeInfo);
            //本地未上传的操作优先
            NoticeOperInfo noticeOperInfo = noticeOperDao.getById(noticeInfo.getId() + "");
            if (noticeInfoInDb != null) {//更新操作
                // The server copy does not replace readStatus; the stored value is carried over.
                noticeInfo.setReadStatus(noticeInfoInDb.getReadStatus());
                // A pending operation overrides top, isread and folderId, so a local change not
                // yet uploaded is not lost to older server data.
                if (null != noticeOperInfo) {
                    noticeInfo.setTop(noticeOperInfo.getTop());
                    noticeInfo.setIsread(noticeOperInfo.getIsread());
                    noticeInfo.setFolderId(noticeOperInfo.getFolderId());
                }
                // Image, recipient and reply lists are stored as JSON strings, so both the update
                // and insert branches fill them before writing.
                noticeInfo.setImgStr(JsonParser.getInstance().toJson(noticeInfo.getImgs()));
                noticeInfo.setToNameStr(JsonParser.getInstance().toJson(noticeInfo.getToNames()));
                noticeInfo.setReplyStr(JsonParser.getInstance().toJson(noticeInfo.getReply()));
                boolean updateSuccess = noticeDao.update2(noticeInfo);
                if (!updateSuccess) {
                    isSuccess = false;
                }
            } else {//新增操作
                // A notice with no local row but with a pending operation is not inserted again.
                if (null != noticeOperInfo) {
                    continue;
                }
                noticeInfo.setImgStr(JsonParser.getInstance().toJson(noticeInfo.getImgs()));
                noticeInfo.setToNameStr(JsonParser.getInstance().toJson(noticeInfo.getToNames()));
                noticeInfo.setReplyStr(JsonParser.getInstance().toJson(noticeInfo.getReply()));
                boolean insertSuccess = noticeDao.insert2(noticeInfo);
                if (!insertSuccess) {
                    isSuccess = false;
                }
            }
        }
        // Cleared even when a write failed. The caller then returns without saving the cursor, so
        // the same pages are pulled again next run.
        pendingNotices.clear();
        // False if any update or insert failed; deletions never make it false.
        return isSuccess;
    }

    private void uploadNoticeOperations() {
        // Each record is uploaded in its own synchronous request on this thread.
        List<NoticeOperInfo> noticeOperInfoList = noticeOperDao.listAll();
        if (CommonUtils.isAllEmpty(noticeOperInfoList)) {
            return;
        }
        int count = 0;
        for (NoticeOperInfo noticeOperInfo : noticeOperInfoList) {
            try {
                Response<TData<UploadResult>> execute = ApiClient.forBaseUrl("https://notice.app.example/")
                        .create(NoticeApi.class).uploadNotice(buildNoticeUploadParams(noticeOperInfo)).execute();
                // A failed HTTP reply, a missing body or a result other than 1 leaves the record
                // for the next sync.
                if (!execute.isSuccessful() || execute.body() == null) {
                    continue;
                }
                TData<UploadResult> tData = execute.body();
                if (tData.getResult() != 1) {
                    continue;
                }
                UploadResult uploadResult = tData.getData();
                // A reply action of "delete" removes the local notice by id and sendTag.
                if (uploadResult != null && TextUtils.equals("delete", uploadResult.getAction())) {
                    NoticeInfo info = new NoticeInfo();
                    info.setId(noticeOperInfo.getId());
                    // exists is given a NoticeInfo with only the id set. The full row is then
                    // fetched by id and sendTag to check its read state.
                    if (noticeDao.exists(info)) {
                        NoticeInfo notice = noticeDao.getByIdAndSendTag(noticeOperInfo.getId(), noticeOperInfo.getSendTag());
                        // Counted when isread is 0 or readStatus is 1, as noted on the line.
                        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {//未读
                            count++;
                        }
                    }
                    noticeDao.deleteByIdAndSendTag(noticeOperInfo.getId(), noticeOperInfo.getSendTag());
                }
                // The operation record is deleted after any successful reply, whatever the action.
                noticeOperDao.delete(noticeOperInfo.getId() + "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (count > 0) {//更新未读数量
            // The total is passed once. For example, three removed notices that match the check
            // give updateCount(3, false).
            unreadBadge.updateCount(count, false);
        }
    }

    private void uploadFolderOperations() {
        // Uploaded the same way as notice operations, one request per record.
        List<NoticeFolderOperInfo> dbList = folderOperDao.listAll();
        if (CommonUtils.isAllEmpty(dbList)) {
            return;
        }
        for (NoticeFolderOperInfo operInfo : dbList) {
            try {
                Response<TData<UploadResult>> execute = ApiClient.forBaseUrl("https://notice.app.example/").create(NoticeApi.class).uploadFolder(buildFolderUploadParams(operInfo)).execute();
                // A missing body or a failed reply skips the record, which keeps it for the next
                // sync.
                if (execute.body() == null || !execute.isSuccessful()) {
                    continue;
                }
                TData<UploadResult> tData = execute.body();
                if (tData.getResult() != 1) {
                    continue;
                }
                UploadResult uploadResult = tData.getData();
                // A reply action of "delete" also removes the local folder with that id.
                if (uploadResult != null && TextUtils.equals("delete", uploadResult.getAction())) {
                    folderDao.delete(operInfo.getId() + "");
                }
                //成功后删除本地操作记录
                folderOperDao.delete(operInfo.getId() + "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadPraises() {
        // Praise records are deleted after any reply with result 1; the reply data is not read.
        List<NoticePraiseOperInfo> dbList = praiseOperDao.listAll();
        if (CommonUtils.isAllEmpty(dbList)) {
            return;
        }
        for (NoticePraiseOperInfo praiseOperInfo : dbList) {
            try {
                Response<TData<PraiseResult>> execute = ApiClient.forBaseUrl("https://notice.app.example/").create(NoticeApi.class).uploadPraise(buildPraiseParams(praiseOperInfo)).execute();
                if (execute.body() == null || !execute.isSuccessful()) {
                    continue;
                }
                TData<PraiseResult> tData = execute.body();
                if (tData.getResult() != 1) {
                    continue;
                }
                //成功后删除本地操作记录
                praiseOperDao.delete(praiseOperInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void syncReadStatus() {
        // Each notice from listRead is checked against the server by its idCode, one request each.
        List<NoticeInfo> noticeInfoList = noticeDao.listRead();
        if (CommonUtils.isAllEmpty(noticeInfoList)) {
            return;
        }
        for (NoticeInfo notice : noticeInfoList) {
            try {
                Response<TData<String>> execute = ApiClient.forBaseUrl("https://notice.app.example/")
                        .create(NoticeApi.class)
                        .checkNotice(AccountManager.getInstance().getAccount().getPuid(), notice.getIdCode()).execute();
                if (!execute.isSuccessful()) {
                    continue;
                }
                TData<String> result = execute.body();
                // A missing body or a result other than 1 leaves the notice unchanged, so it is
                // checked again on the next run.
                if (result == null || result.getResult() != 1) {
                    continue;
                }
                if (noticeDao.exists(notice)) {
                    // After a successful server check the notice is stored as read (1), and a
                    // pending operation is updated to match, so the upload does not send a stale
                    // flag.
                    notice.setIsread(1);
                    notice.setReadStatus(0);
                    noticeDao.update2(notice);

                    //同步更新本地操作记录
                    NoticeOperInfo operInfo = noticeOperDao.getById(notice.getId() + "");
                    if (operInfo != null) {
                        operInfo.setIsread(1);
                        noticeOperDao.save(operInfo);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public String doInBackground(String... params) {
        // LOCK is static, so overlapping tasks queue here even when they run on different
        // executors.
        synchronized (LOCK) {
            return doSync(params);
        }
    }


    /**
     * 如果本地没有数据，最后更新时间清零
     */
    private void resetSyncTimesIfEmpty() {
        // Only the notice table is counted, yet both cursors are reset, so an empty notice table
        // also forces a full folder pull.
        long noticeCount = noticeDao.countAll();
        if (noticeCount == 0) {
            PrefUtils.put(context, NOTICE_LAST_UPDATE_KEY + AccountManager.getInstance().getAccount().getPuid(), 0L);
            PrefUtils.put(context, NOTICE_FOLDER_LAST_UPDATE_KEY + AccountManager.getInstance().getAccount().getPuid(), 0L);
        }
    }

    /**
     * 更新文件夹
     */
    private void fetchFolders() {
        // A folder cursor of 0 empties the folder table before the pull, so a full pull rebuilds
        // it from the server.
        long noticeFolderLastUpdateTime = (long) PrefUtils.get(context, NOTICE_FOLDER_LAST_UPDATE_KEY
                + AccountManager.getInstance().getAccount().getPuid(), 0L);
        if (noticeFolderLastUpdateTime == 0) {
            //全量更新应该删除整个文件夹
            folderDao.clearAll();
        }
        try {
            // Folders come in a single request with no page loop, unlike notices.
            Response<TData<PullFolderData>> execute = ApiClient.forBaseUrl("https://notice.app.example/").create(NoticeApi.class).pullFolders(buildPullParams(noticeFolderLastUpdateTime, true)).execute();
            if (!execute.isSuccessful()) {
                return;
            }

            if (null != execute.body()) {
                TData<PullFolderData> tData = execute.body();
                if (tData.getResult() != 1) {//未成功，直接返回
                    return;
                }

                PullFolderData pullNoticeFolderData = tData.getData();
                if (pullNoticeFolderData == null) {
                    return;
                }

                if (!CommonUtils.isAllEmpty(pullNoticeFolderData.getList())) {
                    //列表为空，那么不执行
                    for (Folders f : pullNoticeFolderData.getList()) {
                        if (f == null) {
                            continue;
                        }
                        // A server status of 1 deletes the local folder and drops any pending
                        // operation for it.
                        if (f.getStatus() == 1) { //删除
                            folderDao.delete(f.getId() + "");
                            folderOperDao.delete(f.getId() + "");
                            continue;
                        }
                        //本地有未上传的操作时，以本地的名称、置顶和排序为准
                        NoticeFolderOperInfo operInfo = folderOperDao.getById(f.getId() + "");
                        if (operInfo != null) {
                            // A pending local delete (operation status 2) leaves the folder
                            // untouched; the upload step sends the delete.
                            if (operInfo.getStatus() == 2) {//删除
                                //不处理
                                continue;
                            }
                            f.setFolderName(operInfo.getFolderName());
                            f.setTop(operInfo.getTop());
                            f.setOrder(operInfo.getOrder());
                            // The pulled folder is saved with the local name, top and order, so
                            // edits that have not been uploaded survive the pull.
                            folderDao.save(f);
                        } else {
                            folderDao.save(f);
                        }
                    }
                }
                // The cursor advances only on a positive lastValue. Otherwise the old value is
                // saved again; for example, 0 stays 0 and the next run is again a full pull.
                long newNoticeFolderLastUpdateTime = pullNoticeFolderData.getLastValue();
                if (newNoticeFolderLastUpdateTime > 0) {
                    noticeFolderLastUpdateTime = newNoticeFolderLastUpdateTime;
                }
                PrefUtils.put(context, NOTICE_FOLDER_LAST_UPDATE_KEY
                        + AccountManager.getInstance().getAccount().getPuid(), noticeFolderLastUpdateTime);
                Logger.debug("NoticeSyncTask", "pullNoticeFolder : noticeFolderLastUpdateTime = " + noticeFolderLastUpdateTime);

                int lastPage = pullNoticeFolderData.getLastPage();
                int mySendNoticeCount = pullNoticeFolderData.getMySendNoticeCount();
                // This key carries no puid suffix, so every account shares one stored count.
                PrefUtils.put(context, "sendNoticeCount", mySendNoticeCount);
                Logger.debug("NoticeSyncTask", "pullNoticeFolder : mySendNoticeCount = " + mySendNoticeCount);
                long offsetValue = pullNoticeFolderData.getOffsetValue();
                long pageSize = pullNoticeFolderData.getPageSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param isFolder 是否拉取文件夹列表
     * @return 参数列表
     */
    private HashMap<String, String> buildPullParams(long noticeLastUpdateTime, boolean isFolder) {
        // Both kinds send lastTime as the cursor. Folders add filterFolder "0" and notices add
        // maxW "1000".
        HashMap<String, String> map = new HashMap<String, String>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        map.put("puid", puid);
        if (isFolder) {
            map.put("lastTime", noticeLastUpdateTime + "");
            map.put("filterFolder", "0");
        } else {
            map.put("maxW", "1000");
            map.put("lastTime", "" + noticeLastUpdateTime);
        }

        return map;
    }

    private HashMap<String, String> buildNoticeUploadParams(NoticeOperInfo info) {
        HashMap<String, String> map = new HashMap<String, String>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        map.put("puid", puid);
        map.put("sendTag", info.getSendTag() + "");
        // Status 2 sends only the delete marker and the ids; every other status sends the full
        // state.
        if (info.getStatus() == 2) {//删除
            map.put("delete", "1");
            map.put("noticeId", "" + info.getId());
        } else {
            map.put("noticeId", "" + info.getId());
            map.put("sid", "" + info.getIdCode());
            map.put("top", "" + info.getTop());
            map.put("isread", "" + info.getIsread());
            map.put("folderId", "" + info.getFolderId());
        }
        return map;
    }

    /**
     * 增量更新通知
     */
    private void fetchNotices() {
        long noticeLastUpdateTime = (long) PrefUtils.get(context, NOTICE_LAST_UPDATE_KEY
                + AccountManager.getInstance().getAccount().getPuid(), 0L);
        // Before the local notices are wiped for a full pull, the current local unread count is
        // passed to the badge.
        if (noticeLastUpdateTime == 0) {
            //初始化角标数据
            int number = noticeDao.countUnreadAll();
            if (number > 0) {
                unreadBadge.updateCount(number, false);
            }
            //第一次同步，全量同步，删除本地的所有数据
            noticeDao.clearAll();
        }
        int lastPage = 0;
        int pageCount = 0;
        // Pages are pulled until the server reports lastPage 1. Any failure or exception returns
        // at once, and only cursors from batches already written stay saved.
        while (lastPage != 1) {
            try {
                // Each request uses the cursor taken from the previous page, so paging follows
                // lastValue rather than a page number.
                Response<TData<PullNoticeData>> execute = ApiClient.forBaseUrl("https://notice.app.example/").create(NoticeApi.class).pullNotices(buildPullParams(noticeLastUpdateTime, false)).execute();
                if (!execute.isSuccessful()) {
                    return;
                }
                if (null != execute.body()) {
                    TData<PullNoticeData> result = execute.body();
                    if (result.getResult() != 1) {//未成功，直接返回
                        return;
                    }
                    PullNoticeData pullNoticeResult = result.getData();

                    if (pullNoticeResult == null) {
                        // A null data body stops the pull without saving the cursor.
                        return;
                    }
                    if (!CommonUtils.isAllEmpty(pullNoticeResult.getList())) {
                        //通知列表为空，那么不执行
                        pendingNotices.addAll(pullNoticeResult.getList());
                    }
                    // Only the first page of a full pull is written at once, with a stage 1 event.
                    // After that the cursor usually turns positive, and later pages wait for the
                    // batch write.
                    if (noticeLastUpdateTime == 0) {
                        handlePendingNotices();
                        EventBus.getDefault().post(new SyncEvent(1, "0", true));
                    }
                    long newLastNoticeUpdateTime = pullNoticeResult.getLastValue();
                    if (newLastNoticeUpdateTime > 0) {
                        noticeLastUpdateTime = newLastNoticeUpdateTime;
                    }
                    lastPage = pullNoticeResult.getLastPage();
                    long offsetValue = pullNoticeResult.getOffsetValue();
                    long pageSize = pullNoticeResult.getPageSize();

                    // Writes happen every ten pages or at the last page. For example, pages 1 to 9
                    // only collect, page 10 writes and saves the cursor, and the count restarts.
                    pageCount++;
                    if (pageCount < 10 && lastPage != 1) {//未达最后一页
                        continue;
                    }

                    //写入本地数据库
                    boolean success = handlePendingNotices();
                    // The cursor is saved only after a successful write. A failed write returns,
                    // so the same range is pulled again next time.
                    if (success) {
                        unreadBadge.refresh();
                        PrefUtils.put(context, NOTICE_LAST_UPDATE_KEY + AccountManager.getInstance().getAccount().getPuid(),
                                noticeLastUpdateTime);
                        Logger.debug("NoticeSyncTask", "pullNotice : noticeLastUpdateTime = " + noticeLastUpdateTime);
                        pageCount = 0;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

    }


    private HashMap<String, String> buildFolderUploadParams(NoticeFolderOperInfo info) {
        HashMap<String, String> map = new HashMap<String, String>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        map.put("puid", puid);
        if (info.getStatus() == 2) {//删除
            map.put("delete", "1");
            map.put("folderId", "" + info.getId());
        } else {
            map.put("folderId", "" + info.getId());
            map.put("pid", "" + info.getPid());
            map.put("folderName", "" + info.getFolderName());
            map.put("top", "" + info.getTop());
            map.put("order", "" + info.getOrder());
        }
        return map;
    }


    private HashMap<String, String> buildPraiseParams(NoticePraiseOperInfo info) {
        HashMap<String, String> map = new HashMap<String, String>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        map.put("puid", puid);
        map.put("type", info.getType() + "");
        // Type 0 means a praise on the notice itself; any other type sends the reply id as the
        // relation.
        if (info.getType() == 0) {
            map.put("relationId", info.getNoticeId() + "");
        } else {
            map.put("relationId", info.getReplyId() + "");
        }
        map.put("isPraise", info.getIsPraise() + "");
        return map;
    }

    @Override
    public void onPostExecute(String result) {
        // Runs on the main thread with "true" or "false", and NoticeSyncManager uses it to clear
        // its syncing flag.
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    public final static Object LOCK = new Object();
}
