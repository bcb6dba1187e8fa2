package app.note.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import app.lib.recycler.adapter.base.ItemClickListener;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.mobile.main.base.BaseFragment2;
import app.chat.group.AttachmentCache;
import app.mobile.main.common.AppConstants;
import app.mobile.main.listener.NoteEventListener;
import app.mobile.main.note.NoteInfoLoader;
import app.mobile.main.note.db.NoteDbHelper;
import app.mobile.main.note.event.NoteDeletedEvent;
import app.mobile.main.note.event.NoteEndingEvent;
import app.mobile.main.note.sync.NoteSyncManager;
import app.mobile.main.resource.data.DataChangeListener;
import app.mobile.main.topic.attachment.AttachmentAdapter;
import app.topic.editor.NoteDetailHost;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;
import app.mobile.ui.reply.ReplyPresenter;
import app.support.AppConfig;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Note detail screen that shows the note body, its replies, reward names and praise state, and
 * acts as the host for the editor, reply and refresh callbacks.
 */
public class NoteDetailFragment extends BaseFragment2 implements
        NoteDetailAdapter.TopicReplyListener,
        EditorActionListener,
        ReplyPresenter.ReplyCallback,
        NoteEventListener,
        ItemClickListener.ItemClickCallback,
        NoteDetailRefreshLayout.RefreshListener,
        NoteDetailHost.ImagePickListener {

    public ClickHandler clickListener = new ClickHandler();

    public InputMethodManager inputMethodManager;

    public Activity activity;

    public Bundle arguments;

    public Handler handler;

    public ArrayList<AlbumItem> albumItems = new ArrayList<>();

    public String noteId;
    public String noteTitle;

    public View contentView;
    public NoteInfo noteInfo;

    public NoteHeadInfo headInfo;

    public boolean hasImages = false;
    public boolean backPressed = false;
    public boolean isDeleted;
    public boolean canShare;
    public boolean isEditing;
    public boolean hideNoteInfo = false;
    public boolean replyLoaded = false;

    public List<Parcelable> parcelables;

    public int contentType;
    public int lastY;
    public int downX;
    public int nextOffset = 0;
    public int currentIndex;
    public String classId;
    public String bookCid;
    public int lastPage = 1;
    public int currentPage = 1;
    public int loadedPage = 1;
    public float scale;

    public Button btnSubmit;
    public ImageView arrowView;
    public TextView notebookNameView;
    public TextView titleText;
    public View headerView;
    public RelativeLayout bottomBar;
    public NoteReplyOrder replyOrder;
    public HtmlEditorBridge editorBridge;
    public AttachmentVideoView videoView;

    public LoaderManager loaderManager;
    public TopicReply currentReply;
    public AttachmentAdapter commentHelper;
    public AttachmentCache apiCache;
    public NoteDbHelper noteDataManager;

    /**
     * Redraws the whole list on any data change; does nothing while no adapter exists.
     */
    public class AdapterUpdateListener implements DataChangeListener {
        @Override
        public void onUpdate() {
            if (getAdapter(NoteDetailFragment.this) != null) {
                getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }


    /**
     * Handles the delete request on loader id 15; the same id must be used in onCreateLoader and
     * destroyLoader.
     */
    public class DeleteNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public DeleteNoteLoaderCallbacks() {
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            // This callback serves only id 15; any other id gets no loader.
            if (id == 15) {
                return new NoteInfoLoader(getHostActivity(NoteDetailFragment.this), args, NoteInfo.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // The loader is destroyed first so a later delete with the same id runs again with
            // fresh args rather than returning the cached result.
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(15);
            getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
            // Stops once the host activity is destroyed, so no toast, event or finish() runs on a
            // dead screen.
            if (ImageLoader2.isDestroyed(getHostActivity(NoteDetailFragment.this))) {
                return;
            }
            if (data.getResult() == 1) {
                // Only the creator's own copy is removed from the local store, but the deleted
                // event and finish() happen for every user.
                if (StringUtils2.isEqual(AccountManager.getInstance().getAccount().getUid(), getNote(NoteDetailFragment.this).getCreaterId())) {
                    getNoteStore(NoteDetailFragment.this).delete(getNote(NoteDetailFragment.this));
                }
                EventBus.getDefault().post(new NoteDeletedEvent(getNote(NoteDetailFragment.this)));
                getHostActivity(NoteDetailFragment.this).finish();
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils2.isBlank(errorMsg)) {
                    // Fallback text for when the server gives no error message.
                    errorMsg = "删除失败,请稍后重试！";
                }
                ToastUtils.showText(getHostActivity(NoteDetailFragment.this), errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {

        }
    }

    /**
     * 加载笔记正文
     */
    public class NoteInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public NoteInfoLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            if (ImageLoader2.isDestroyed(getHostActivity(NoteDetailFragment.this))) {
                return;
            }
            if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                getRefreshLayout(NoteDetailFragment.this).finishRefresh();
            }
            // Destroyed so a later refresh with id 1 starts a new request instead of redelivering
            // this result.
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(1);
            setBackPressed(NoteDetailFragment.this, true);
            if (data.getResult() == 1) {
                NoteInfo info = data.getData();
                if (info != null) {
                    setNoteInfo(NoteDetailFragment.this, info);
                    refreshContent2(NoteDetailFragment.this);

                }
                setReplyCountShown(NoteDetailFragment.this, info.getReadPersonCount());
                refreshNoteFor(NoteDetailFragment.this, false);
                // The notebook title is set only for these modes or entry points. A blank name
                // with a blank notebook cid shows the root folder label. A blank name with a
                // non-blank cid leaves the title unchanged.
                if (getMode(NoteDetailFragment.this) == 0
                        || getCurrentIndex(NoteDetailFragment.this) == 0
                        || getMode(NoteDetailFragment.this) == AppConstants.NOTE_MODE_LIST
                        || getMode(NoteDetailFragment.this) == AppConstants.NOTE_MODE_SEARCH
                        || getMode(NoteDetailFragment.this) == AppConstants.NOTE_MODE_FOLDER
                        || getCurrentIndex(NoteDetailFragment.this) == AppConstants.FROM_COURSE) {
                    if (!StringUtils2.isBlank(getNote(NoteDetailFragment.this).getNotebookName())) {
                        getTitleView3(NoteDetailFragment.this).setText(getNote(NoteDetailFragment.this).getNotebookName());
                    } else {
                        if (StringUtils2.isBlank(getNote(NoteDetailFragment.this).getNotebookCid())) {
                            getTitleView3(NoteDetailFragment.this).setText("根目录");
                        }
                    }
                }
                // Replies load together with the body only when the app config enables it.
                // Otherwise they wait for an explicit request.
                if (AppConfig.autoLoadReplies) {
                    refreshReplies(NoteDetailFragment.this);
                }
                EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this), false));
            } else {
                getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                getEmptyView(NoteDetailFragment.this).setVisibility(View.GONE);
                String errorMsg = data.getErrorMsg();
                if (StringUtils2.isEmpty(errorMsg)) {
                    errorMsg = "笔记正文加载失败了";
                }
                String msg = data.getMsg();
                if (!StringUtils2.isBlank(msg)) {
                    try {
                        // The raw message is read as JSON; "deleted" equal to 1 means the note is
                        // gone on the server. A missing key counts as 0. The screen then posts the
                        // deleted event for the stored cid and closes.
                        int deleted = new JSONObject(msg).optInt("deleted", 0);
                        if (deleted == 1) {
                            ToastUtils.showText(getHostActivity(NoteDetailFragment.this), errorMsg);
                            if (getNote(NoteDetailFragment.this) == null) {
                                // Makes sure a note object exists, so the cid can be set and the
                                // deleted event always carries the note id.
                                setNoteInfo(NoteDetailFragment.this, new NoteInfo());
                            }
                            getNote(NoteDetailFragment.this).setCid(getNoteCid(NoteDetailFragment.this));
                            EventBus.getDefault().post(new NoteDeletedEvent(getNote(NoteDetailFragment.this)));
                            getHostActivity(NoteDetailFragment.this).finish();
                        }
                    } catch (JSONException e) {
                        // A message that is not JSON is only logged, and the local fallback below
                        // still runs.
                        e.printStackTrace();
                    }
                }
                // 正文加载失败时使用本地保存的笔记
                Note note = getNoteStore(NoteDetailFragment.this).findNote(getNoteCid(NoteDetailFragment.this));
                // The locally saved note is shown unless its edit status is 2. Any non-zero status
                // also starts a sync of that cid with no callback. With no usable local copy, the
                // error text is shown instead.
                if (note != null && note.getEditStatus() != 2) {
                    setNote(NoteDetailFragment.this, note);
                    if (note.getEditStatus() != 0) {
                        NoteSyncManager.getInstance(getHostActivity(NoteDetailFragment.this)).sync(note.getCid(), (TaskCallback) null);
                    }
                } else {
                    ToastUtils.showText(getHostActivity(NoteDetailFragment.this), errorMsg);
                }
                // Once both pending conditions hold, the praise, back and refreshing flags are
                // cleared and any running refresh animation is stopped. The same step follows a
                // reply load below.
                if (needsReload(NoteDetailFragment.this)) {
                    setBackPressed(NoteDetailFragment.this, true);
                    if (isPendingLoad(NoteDetailFragment.this) && isReplyPending(NoteDetailFragment.this)) {
                        setPraising(NoteDetailFragment.this, false);
                        setBackPressed(NoteDetailFragment.this, false);
                        setRefreshing(NoteDetailFragment.this, false);
                        if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                            getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                        }
                    }
                }
            }
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new NoteInfoLoader(getHostActivity(NoteDetailFragment.this), args, NoteInfo.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }

    }

    /**
     * Loads reward users from the URL in params[0] and shows their names in the adapter.
     */
    public class RewardListTask extends AsyncLoader<String, Void, TDataList<RewardListUserBean>> {

        @Override
        public boolean onPreExecute() {
            // Returning false skips the request. With no network, onPostExecute(null) runs so the
            // result goes through the normal path, where null is ignored.
            if (NoteDetailFragment.this.isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(getHostActivity(NoteDetailFragment.this))) {
                LogUtils.d("无网络");
                onPostExecute(null);
                return false;
            }
            return true;
        }

        @Override
        public TDataList<RewardListUserBean> doInBackground(String... params) {
            try {
                String rsp = HttpUtils.get(params[0]);
                TDataList<RewardListUserBean> rewardList = new TDataList<>();
                // An empty response becomes result 0 with a message instead of a JSON parse error.
                if (StringUtils2.isEmpty(rsp)) {
                    rewardList.setResult(0);
                    rewardList.setErrorMsg("数据加载失败了");
                } else {
                    JSONObject jsonObject = new JSONObject(rsp);
                    int result = jsonObject.optInt("result");
                    rewardList.setResult(result);
                    // Users are parsed only when result is 1. A missing "data" object or "list"
                    // array throws, is logged below, and yields null.
                    if (result == 1) {
                        TList<RewardListUserBean> list = new TList<>();
                        List<RewardListUserBean> users = new ArrayList<>();

                        JSONObject data = jsonObject.optJSONObject("data");
                        list.setAllCount(data.optInt("allCount"));
                        list.setPageCount(data.optInt("pageCount"));
                        JSONArray jsonArray = data.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RewardListUserBean user = new RewardListUserBean();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            user.setUid(jsonObject1.optInt("uid"));
                            user.setName(jsonObject1.optString("name"));
                            user.setFid(jsonObject1.optString("fid"));
                            user.setPhoto(jsonObject1.optString("photo"));
                            user.setPuid(jsonObject1.optString("puid"));
                            user.setSchoolName(jsonObject1.optString("schoolName"));
                            user.setSex(jsonObject1.optInt("sex"));
                            user.setFee(jsonObject1.optString("fee"));
                            users.add(user);
                        }
                        list.setList(users);
                        rewardList.setData(list);
                    } else {
                        rewardList.setErrorMsg(jsonObject.optString("errorMsg"));
                    }
                }
                return rewardList;
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            // Null means the request or parsing failed; onPostExecute then leaves the UI
            // unchanged.
            return null;
        }

        @Override
        public void onPostExecute(TDataList<RewardListUserBean> result) {
            if (result == null) {
                return;
            }
            if (result.getResult() == 1) {
                List<RewardListUserBean> list = result.getData().getList();
                // Names are joined with "、" and the trailing separator is removed. For example A
                // and B give "A、B".
                StringBuilder nameStr = new StringBuilder();
                for (RewardListUserBean entity : list) {
                    nameStr.append(entity.getName());
                    nameStr.append("、");
                }
                if (nameStr.length() > 0) {
                    nameStr.deleteCharAt(nameStr.length() - 1);
                }
                // "等" is appended when the server total is above 3. For example, three names with
                // allCount 5 give "A、B、C等".
                if (result.getData().getAllCount() > 3) {
                    nameStr.append("等");
                }
                if (getAdapter(NoteDetailFragment.this) != null) {
                    getAdapter(NoteDetailFragment.this).setReplyPosition(nameStr.toString(), result.getData().getAllCount());
                    getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Forwards note body actions to the fragment.
     */
    public final class NoteBodyActionListener implements ViewNoteBody.ActionListener {

        public NoteBodyActionListener() {
        }

        @Override
        public void onOpenEditor(int type) {
            openEditorAt(NoteDetailFragment.this, type);
        }

        @Override
        public void onRewardListClick(int position) {
            openRewardListFor(NoteDetailFragment.this, position);
        }

        @Override
        public void onLoadReplies() {
            loadReplyPage(NoteDetailFragment.this);
        }

        @Override
        public void onReset() {
            resetStateFor(NoteDetailFragment.this);
        }

        @Override
        public void onShowEditor() {
            showEditor(NoteDetailFragment.this);
        }

        @Override
        public void onAuthorClick() {
            onTopicLoaded();
            if (getTeachPlanData(NoteDetailFragment.this) != null) {
                openLoginInfo(null, getTeachPlanData(NoteDetailFragment.this).getPlan().getPuid());
            } else {
                openLoginInfo(getNote(NoteDetailFragment.this).getCreaterId(), getNote(NoteDetailFragment.this).getCreaterPuid());
            }
        }

        @Override
        public void onDelete() {
            // Notes opened read-only cannot be deleted; the confirm dialog is never shown.
            if (getCurrentIndex(NoteDetailFragment.this) == AppConstants.FROM_READ_ONLY) {
                return;
            }
            new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.note_deletenoteinfo)
                    .setNegativeButton(R.string.comment_cancle, null)
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetAndReload(NoteDetailFragment.this);
                        }
                    })
                    .show();
        }

        @Override
        public void onReport(NoteInfo noteInfo) {
            // A report with no note is ignored because the report needs the note cid.
            if (noteInfo == null) {
                return;
            }
            openGroupReport(NoteDetailFragment.this, "note", 0L, noteInfo.getCid());
        }

        @Override
        public void onBodyClick() {
            onTopicLoaded();
        }

        @Override
        public void onReward() {
            triggerReward(NoteDetailFragment.this);
        }
    }


    /**
     * 加载评论列表
     */
    public class ReplyListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {
        public int replyPage;

        public ReplyListLoaderCallbacks(int replyPage) {
            this.replyPage = replyPage;
        }

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == 2) {
                return new DataListLoader<>(getHostActivity(NoteDetailFragment.this), args, TopicReply.class, false);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> data) {
            // Destroyed first so the next page can reuse id 2 with new args.
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(2);
            getAdapter(NoteDetailFragment.this).stopLoading();
            setRefreshing(NoteDetailFragment.this, true);
            setVisibleToUser(NoteDetailFragment.this, false);
            if (data.getResult() == 1) {
                setPageCount(NoteDetailFragment.this, data.getData().getPage());
                setLoadedPage(NoteDetailFragment.this, getCurrentPage(NoteDetailFragment.this));
                setTopPage(NoteDetailFragment.this, data.getData().getPageCount());
                // Course entry: page 1 passes the fixed value 8 to updateReplyCount. Later pages
                // set the view count from the server total and pass 0.
                if (getCurrentIndex(NoteDetailFragment.this) == AppConstants.FROM_COURSE && getAdapter(NoteDetailFragment.this) != null) {
                    if (getCurrentPage(NoteDetailFragment.this) == 1) {
                        getAdapter(NoteDetailFragment.this).updateReplyCount(8);
                    } else {
                        getAdapter(NoteDetailFragment.this).updateViewCount(data.getData().getAllCount());
                        getAdapter(NoteDetailFragment.this).updateReplyCount(0);
                    }
                }
                List<TopicReply> list = data.getData().getList();
                if (list != null) {
                    // A reload clears the old replies before merging, so the page replaces the
                    // list instead of adding to it.
                    if (isReloading(NoteDetailFragment.this)) {
                        setScrolling(NoteDetailFragment.this, false);
                        getReplies(NoteDetailFragment.this).clear();
                    }
                    // The server total is used only while the list is empty. On the last page it
                    // is replaced by the real count of loaded replies.
                    if (getReplies(NoteDetailFragment.this).isEmpty()) {
                        setReplyTotal(NoteDetailFragment.this, data.getData().getAllCount());
                    }
                    // 去掉已经加载过的评论
                    for (int i = 0; i < getReplies(NoteDetailFragment.this).size(); i++) {
                        TopicReply o = (TopicReply) getReplies(NoteDetailFragment.this).get(i);
                        for (int j = 0; j < list.size(); j++) {
                            TopicReply topicReply = list.get(j);
                            if (o.getId() == topicReply.getId()) {
                                list.remove(j);
                                break;
                            }
                        }
                    }
                    addReplies(NoteDetailFragment.this, list);
                    getReplies(NoteDetailFragment.this).addAll(list);
                    if (getCurrentPage(NoteDetailFragment.this) >= getTopPage(NoteDetailFragment.this)) {
                        setReplyTotal(NoteDetailFragment.this, getReplies(NoteDetailFragment.this).size());
                    }
                }
                updateHeaderViews(NoteDetailFragment.this);
                clearReplyCache();
                // The page to request next moves ahead by one only while pages remain.
                if (getCurrentPage(NoteDetailFragment.this) < getTopPage(NoteDetailFragment.this)) {
                    setPageCount(NoteDetailFragment.this, getCurrentPage(NoteDetailFragment.this) + 1);
                }
            } else {
                // On failure during a reload, the scrolling and loading flags are cleared so a
                // retry can start. The adapter then shows its load-failed footer.
                if (isReloading(NoteDetailFragment.this)) {
                    setScrolling(NoteDetailFragment.this, false);
                    setLoadingState(NoteDetailFragment.this, false);
                }
                String text = data.getMsg();
                if (StringUtils2.isEmpty(text)) {
                    text = "评论加载失败";
                }
                ToastUtils.showText(getHostActivity(NoteDetailFragment.this), text);
                getAdapter(NoteDetailFragment.this).stopLoading();
                getAdapter(NoteDetailFragment.this).showLoadFailed();
            }

            if (needsReload(NoteDetailFragment.this)) {
                setRefreshing(NoteDetailFragment.this, true);
                if (isPendingLoad(NoteDetailFragment.this)
                        && isReplyPending(NoteDetailFragment.this)) {
                    setPraising(NoteDetailFragment.this, false);
                    setBackPressed(NoteDetailFragment.this, false);
                    setRefreshing(NoteDetailFragment.this, false);
                    if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                    }
                }
            }
            if (isEditable(NoteDetailFragment.this)) {
                // Item count minus the reply rows gives the index of the first reply. For example,
                // 12 items with 10 reply rows scroll to 2. Nothing scrolls when the result is not
                // above 0.
                int i = getAdapter(NoteDetailFragment.this).getItemCount() - countAllReplies(NoteDetailFragment.this);
                if (i > 0) {
                    getRecyclerView(NoteDetailFragment.this).scrollToPosition(i);
                }
                setScrollToReply(NoteDetailFragment.this, false);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {
        }
    }


    /**
     * 加载评论位置
     */
    public final class ReplyPositionLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        public ReplyPositionLoaderCallbacks() {
        }

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == 12) {
                return new DepDataLoader<>(getHostActivity(NoteDetailFragment.this), args, ReplyPosition.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(12);
            getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                setScrollOffset(NoteDetailFragment.this, data.getData().getRecord());
                setOrderIndex(NoteDetailFragment.this, data.getData().getAllCount());
                // Uses a page size of 20. For example, 35 replies give 35 / 20 + 1 = page 2.
                setPageCount(NoteDetailFragment.this, (getReplies(NoteDetailFragment.this).size() + getRepliesLoaded(NoteDetailFragment.this)) / 20 + 1);
                setLoadedPage(NoteDetailFragment.this, getCurrentPage(NoteDetailFragment.this));
                reloadReplies(NoteDetailFragment.this);
            } else {
                // Result -1 puts isDelete into the result intent, shows the error and leaves the
                // screen.
                if (data.getResult() == -1) {
                    Bundle b = new Bundle();
                    b.putBoolean("isDelete", true);
                    b.putInt("replyId", getUnreadCount(NoteDetailFragment.this));
                    b.putInt("msgId", getSelectedIndex(NoteDetailFragment.this));
                    getResultIntent(NoteDetailFragment.this).putExtras(b);
                    String errorMessage = data.getErrorMsg();
                    if (StringUtils2.isEmpty(errorMessage)) {
                        errorMessage = "加载失败";
                    }
                    ToastUtils.showText(getHostActivity(NoteDetailFragment.this), errorMessage);
                    getHostActivity(NoteDetailFragment.this).onBackPressed();
                } else {
                    // Other failures show an empty view that retries on tap. The offset is reset
                    // to 0 so replies still load from the start.
                    getEmptyView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    getEmptyView(NoteDetailFragment.this).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshList(NoteDetailFragment.this);
                        }
                    });

                    String msg = data.getErrorMsg();
                    if (StringUtils2.isEmpty(msg)) {
                        msg = "加载失败";
                    }
                    setScrollOffset(NoteDetailFragment.this, 0);
                    reloadReplies(NoteDetailFragment.this);
                    ToastUtils.showText(getHostActivity(NoteDetailFragment.this), msg);
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {

        }
    }

    /**
     * Applies a praise toggle for one reply on loader id 13.
     */
    public final class PraiseLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {

        public TopicReply reply;

        public PraiseLoaderCallbacks(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == 13) {
                return new DepDataLoader<>(getHostActivity(NoteDetailFragment.this), args, PraiseReplyResult.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(13);
            // Local state changes only after the server succeeds. The flag flips and the count
            // goes up or down by one. For example, an unpraised reply with 4 praises becomes
            // praised with 5.
            if (data.getResult() == 1) {
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    if (getAdapter(NoteDetailFragment.this) != null) {
                        getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
                    }
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    if (getAdapter(NoteDetailFragment.this) != null) {
                        getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
                    }
                }
            }
            getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }
    }
}
