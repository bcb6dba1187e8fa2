package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;

import adapter.base.ItemClickListener;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;
import editor.EditorEvent;
import editor.reply.ReplyPresenter;
import app.core.lib.net.ApiResponse;
import common.util.NetworkUtils2;
import app.mobile.main.common.AppConstants;
import app.net.ApiUrls;
import app.note.dao.NoteBookStore;
import app.note.dao.NoteDbHelper;
import app.note.event.NoteDeletedEvent;
import app.note.api.NoteDataApi;
import app.note.api.NoteRemoteApi;
import app.note.api.NoteSubmitService;
import app.note.view.CommentBar;
import app.topic.attachment.AttachmentAdapter;
import app.topic.editor.NoteDetailHost;
import app.base.BaseFragment2;
import app.listener.NoteEventListener;
import app.data.DataSourceHolder;
import app.chat.group.AttachmentCache;
import app.common.json.JsonParser;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Note detail screen: loads a note, teach plan or lesson plan, builds the header JSON handed to
 * the HTML editor bridge, and manages replies, voice playback marks, deletion and cloud-disk
 * export.
 */
public class NoteDetailFragment extends BaseFragment2 implements NoteDetailAdapter.TopicReplyListener,
        EditorActionListener, ReplyPresenter.ReplyCallback, NoteEventListener,
        ItemClickListener.ItemClickCallback, NoteDetailRefreshLayout.OnRefreshListener,
        NoteDetailHost.ImagePickListener {

    public AttachmentVideoView videoView;

    public NoteDetailAdapter replyAdapter;
    public List<Parcelable> parcelables; // 帖子详情回复的总 data, 用于显示
    public List<TopicReply> replies; // 评论

    public ImageView arrowView;

    public RelativeLayout bottomBar4;

    public Button btnSubmit;
    public TextView hintView;

    public ScreenCastController screenCastController;

    public Button replyButton;
    public Button praiseButton;
    public TextView replyInput;

    public CommentBar commentBar;

    public View bottomBar;

    public CToolbar toolbar;
    public ActionView leftAction;
    public AppCompatTextView titleView;
    public ImageView coverView;

    public Activity activity;
    public Bundle arguments;

    public String noteSyncUrl;
    public String cid;
    public int contentType;
    public int mode;
    public NoteReplyOrder replyOrder;
    public String noteId;
    public String editorName;
    public String notebookName;
    public String bookCid;
    public NoteBookStore noteManager;
    public NoteDbHelper noteDataManager;

    public NoteHeadInfo headInfo;
    public String createrId;
    public String createrPuid;

    public Handler handler;
    public HtmlEditorBridge editorBridge;
    public TextView titleTip;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean hasImages = false;

    public TeachPlanData teachPlanData;

    public AttachmentAdapter commentHelper;

    public LessonPlan lessonPlan;
    public String classId;

    public LoaderManager loaderManager;
    public int currentPage3;
    public int orderIndex;
    public NoteInfo noteInfo;
    public TopicReply currentReply;
    public int pageCount;
    public float contentScale;
    public int scrollPosition;
    public ClickHandler clickListener = new ClickHandler(null);
    public boolean isHeaderShown = false;
    public boolean backPressed = false;
    public boolean isEditing = false;
    public boolean isEditing2 = false;
    public NoteDetailRefreshLayout refreshLayout;
    public boolean isReloading = false;
    public AdapterUpdateListener adapterListener = new AdapterUpdateListener();
    public DataSourceHolder attachmentManager;
    public NoteDetailWebView webView;
    public View headerView;
    public View contentView;
    public AttachmentCache apiCache;
    public boolean hasExported = false;
    public Intent resultIntent = new Intent();

    public class AdapterUpdateListener implements DataSourceHolder.DataChangeListener {
        @Override
        public void onUpdate() {
            if (replyAdapter != null) {
                replyAdapter.notifyDataSetChanged();
            }
        }
    }


    public String pendingTag = null;

    /**
     * Keeps the editor's voice animation in step with the shared player. Only acts while resumed,
     * and only when the player holds an attachment.
     */
    private void syncVoicePlayback() {
        if (!isResumed()) {
            return;
        }

        Attachment attachment = VoiceHelper.getInstance().getCurrentAttachment();
        if (attachment == null) {
            return;
        }

        String activeTag = attachment.getCid();
        int state = VoiceHelper.getInstance().getPlayState();

        // State 1 is treated as playing; any other state stops the animation and time mark for the
        // current attachment.
        if (state == 1) {
            // If playback moved to another attachment, the animation and time mark on the previous
            // one are stopped first, so only one stays active.
            if (!StringUtils2.isEmpty(pendingTag) && !StringUtils2.isEqual(pendingTag, activeTag)) {
                if (editorBridge != null) {
                    editorBridge.closeVoiceAnimate(pendingTag);
                    editorBridge.cancelMarkTimeCur(pendingTag);
                }
            }
            if (editorBridge != null) {
                editorBridge.openVoiceAnimate(activeTag);
            }
            // Remembers which attachment is animated so the next call can close it when playback
            // switches.
            pendingTag = activeTag;
        } else {
            if (editorBridge != null) {
                editorBridge.closeVoiceAnimate(activeTag);
                editorBridge.cancelMarkTimeCur(activeTag);
            }
            pendingTag = null;
        }
    }

    private void loadReplies() {
        if (noteInfo == null) {
            return;
        }

        // 销毁之前加载器
        loaderManager.destroyLoader(14);

        // 帖子地址
        String url = ApiUrls.getReplyUrl(AccountManager.getInstance().getCurrentUser().getUid(), "9", noteId, 1, 3);

        RewardListTask rewardListTask = new RewardListTask();
        rewardListTask.execute(url);
    }

    /**
     * Builds a list with exactly one entry per reply, in reply order, appending an empty string so
     * a non-string puid still gives text. Returns an empty list when replies is null.
     */
    private List<String> collectReplyPuids() {
        List<String> list = new ArrayList<>();
        if (replies == null) {
            return list;
        }

        for (TopicReply reply : replies) {
            String puid = reply.getCreaterPuid() + "";
            list.add(puid);
        }

        return list;
    }

    private void removeTopicReplies() {
        if (parcelables == null || parcelables.isEmpty()) {
            return;
        }

        int size = parcelables.size();
        // Walks backwards so removing by index does not shift the entries still to be checked;
        // non-reply entries keep their order.
        for (int i = size - 1; i >= 0; i--) {
            Parcelable parcelable = parcelables.get(i);
            if (parcelable instanceof TopicReply) {
                parcelables.remove(i);
            }
        }
    }

    private void removeReplies() {
        if (parcelables != null && !parcelables.isEmpty()) {
            int len = parcelables.size();
            for (int i = len - 1; i >= 0; i--) {
                Parcelable parcelable = parcelables.get(i);
                if (parcelable instanceof TopicReply) {
                    parcelables.remove(i);
                }
            }
        }
        // Old reply entries are removed before re-adding, so a refresh does not duplicate them.
        addRepliesToList();
    }

    // replies are paged 20 at a time
    private int getPageStartOffset() {
        // When orders is 0 the offset counts from the front; otherwise it counts back from
        // orderIndex, so the same position maps to a page measured from the other end.
        if (replyOrder.getOrders() == 0) {
            if (currentPage3 - 1 <= 0) {
                return 0;
            }
            // Integer division rounds down to a multiple of 20, so currentPage3 = 45 gives (44 /
            // 20) * 20 = 40, and 21 gives 20; values of 1 or less give 0.
            return (currentPage3 - 1) / 20 * 20;
        }

        // A position past orderIndex would make the reverse offset negative, so it falls back to
        // the first page.
        if (currentPage3 + 1 > orderIndex) {
            return 0;
        }
        // Reverse order: orderIndex = 50 and currentPage3 = 5 give (50 - 5 + 1) / 20 * 20 = 40.
        return (orderIndex - currentPage3 + 1) / 20 * 20;
    }

    /**
     * Same forward rounding as the orders == 0 branch, without looking at replyOrder: currentPage3
     * = 21 gives 20.
     */
    private int getPrevPageOffset() {
        if (currentPage3 - 1 <= 0) {
            return 0;
        }
        return (currentPage3 - 1) / 20 * 20;
    }

    /**
     * Counts each top-level reply plus its second-level replies; two replies with 3 and 0 children
     * give 5.
     */
    private int countReplies() {
        int totalCount = 0;
        if (replies != null && !replies.isEmpty()) {
            for (TopicReply reply : replies) {
                totalCount += 1;
                if (reply.getSecond_data() != null && !reply.getSecond_data().isEmpty()) {
                    totalCount += reply.getSecond_data().size();
                }
            }
        }
        return totalCount;
    }

    /**
     * Flattens replies into display order, each top-level reply followed directly by its
     * second-level replies. Appends to parcelables, which must not be null when replies is
     * non-empty.
     */
    private void addRepliesToList() {
        if (replies == null || replies.isEmpty()) {
            return;
        }

        List<Parcelable> list = new ArrayList<>();
        for (TopicReply reply : replies) {
            list.add(reply);

            List<TopicReply> secondReplies = reply.getSecond_data();
            if (secondReplies != null && !secondReplies.isEmpty()) {
                list.addAll(secondReplies);
            }
        }

        // Entries are appended, not replaced, so any earlier TopicReply entries must be removed
        // first or they show twice.
        parcelables.addAll(list);
    }

    /**
     * Returns early for teach plans. When reloading or offline it posts NoteDeletedEvent and
     * closes the activity instead of loading.
     */
    private void loadNote() {
        if (teachPlanData != null) {
            return;
        }
        Note note = noteDataManager.findNote(noteId);
        if (note != null) {
            noteDataManager.updateNote(note);
        }

        if (isReloading) {
            EventBus.getDefault().post(new NoteDeletedEvent(noteInfo));
            activity.finish();
            return;
        }

        final boolean networkAvailable = NetworkUtils2.isNetworkAvailable(activity);
        if (!networkAvailable) {
            EventBus.getDefault().post(new NoteDeletedEvent(noteInfo));
            activity.finish();
            return;
        }
        // 销毁之前的加载器
        loaderManager.destroyLoader(15);

        // 构建url
        String url = ApiUrls.getNoteDetailUrl(getActivity(), noteId);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        // Hides the error content view and shows the header view while the request runs, unless
        // the header is already shown.
        contentView.setVisibility(View.GONE);
        if (!isHeaderShown) {
            headerView.setVisibility(View.VISIBLE);
        }

        // Loader id 15 is destroyed first so initLoader starts with the new url instead of reusing
        // the previous loader's result.
        loaderManager.initLoader(15, bundle, new DeleteNoteLoaderCallbacks(null));
    }

    private void deleteNote() {
        if (noteInfo == null) {
            return;
        }

        NoteRemoteApi.deleteNote(activity, noteInfo.getCid(), false, new Observer<ApiResponse<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                // Loading updates are ignored; only the final success or failure result is
                // handled.
                if (response.isLoading()) {
                    return;
                }
                if (response.isSuccess()) {
                    TData<String> result = response.data;
                    // A result of 1 means the delete succeeded. The note cid goes back to the
                    // caller in the result intent before the activity finishes.
                    if (result.getResult() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("noteCid", getNote(NoteDetailFragment.this).getCid());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        String msg = result.getErrorMsg();
                        // An empty server message falls back to a fixed message, so the toast
                        // always has text.
                        if (TextUtils.isEmpty(msg)) {
                            msg = "删除失败,请稍后重试";
                        }
                        ToastUtils.show(activity, msg);
                    }
                } else if (response.isFailed()) {
                    ToastUtils.show(activity, "删除失败,请稍后重试");
                }
            }
        });
    }

    private void loadNoteDetail() {
        NoteRemoteApi.fetchNoteDetail(activity, 1080, noteId, new Observer<ApiResponse<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<NoteInfo>> response) {
                // While loading, the header view is shown only if isHeaderShown is false.
                if (response.isLoading()) {
                    if (!isHeaderShown) {
                        getHeaderView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (response.isSuccess()) {
                    // Pull-to-refresh is stopped on success and on failure, so the spinner does
                    // not keep running.
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.stopRefreshing();
                    }
                    TData<NoteInfo> result = response.data;
                    if (result.getResult() == 1) {
                        contentView.setVisibility(View.GONE);
                        // The new NoteInfo is stored before refreshNoteFor runs, so the refresh
                        // uses the fetched data.
                        setNoteInfo(NoteDetailFragment.this, result.getData());
                        refreshNoteFor(NoteDetailFragment.this, true);
                    } else {
                        getHeaderView(NoteDetailFragment.this).setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        String msg = result.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "加载失败,请稍后重试";
                        }
                        ToastUtils.show(activity, msg);
                    }
                } else if (response.isFailed()) {
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.stopRefreshing();
                    }
                    getHeaderView(NoteDetailFragment.this).setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    ToastUtils.show(activity, "还原失败,请稍后重试");
                }
            }
        });
    }

    public boolean isFirstLoad = true;

    /**
     * Builds the header passed to the editor as JSON. For the edit, delete and reader flags, 0
     * allows the action and 1 blocks it. Priority is teach plan, then lesson plan, then noteInfo.
     * Returns "" if serialisation throws.
     */
    private String buildNoteHeadInfo() {
        headInfo = new NoteHeadInfo();
        String info = "";
        if (teachPlanData != null) {
            OperationAuth operation = teachPlanData.getOperation();
            TeachPlan plan = teachPlanData.getPlan();
            if (plan != null) {
                headInfo.setPuid(plan.getPuid());
                headInfo.setCid(cid);
                headInfo.setContent("");
                headInfo.setCreateName(plan.getCreateName());
                headInfo.setCreateTime(formatTime(plan.getInsertTime()));
                headInfo.setReadCount("0");
                headInfo.setUpdateText("");
                headInfo.setOpenedState(3);
                headInfo.setUpdateTime(formatTime(plan.getUpdateTime()));

                // For teach plans, delete follows the server flag directly, but edit is inverted:
                // update == 0 maps to hasEdit 1.
                if (operation.getDelete() == 1) {
                    headInfo.setHasDelete(1);
                } else {
                    headInfo.setHasDelete(0);
                }
                if (operation.getUpdate() == 0) {
                    headInfo.setHasEdit(1);
                } else {
                    headInfo.setHasEdit(0);
                }
                headInfo.setHasReader(1);
            }
        } else if (lessonPlan != null) {
            if (lessonPlan != null) {

                headInfo.setPuid("" + lessonPlan.getCreateUid());
                headInfo.setCid("" + lessonPlan.getId());
                headInfo.setContent("");
                headInfo.setCreateName(lessonPlan.getCreateName());
                headInfo.setCreateTime(formatTime(lessonPlan.getCreateTime()));
                headInfo.setReadCount("0");
                headInfo.setUpdateText("");
                headInfo.setOpenedState(3);
                headInfo.setUpdateTime(formatTime(lessonPlan.getUpdateTime()));

                headInfo.setHasDelete(1);
                // Only the lesson plan's creator may edit; deletion is always blocked.
                if (StringUtils2.isEqual("" + lessonPlan.getCreateUid(), AccountManager.getInstance().getCurrentUser().getPuid())) {
                    headInfo.setHasEdit(0);
                } else {
                    headInfo.setHasEdit(1);
                }
                headInfo.setHasReader(1);
            }
        } else {
            headInfo.setPuid(noteInfo.getCreaterPuid());
            headInfo.setCid(noteInfo.getCid());
            headInfo.setContent("");
            headInfo.setCreateName(noteInfo.getCreaterName());
            headInfo.setCreateTime(formatTime(noteInfo.getCreateTime()));
            headInfo.setReadCount(noteInfo.getReadPersonCount() + "");
            headInfo.setUpdateText("");


            // The owner is matched by puid or by uid. A local note with edit status 2, or one not
            // stored locally, keeps both actions blocked.
            if (StringUtils2.isEqual(AccountManager.getInstance().getCurrentUser().getPuid(), noteInfo.getCreaterPuid())
                    || StringUtils2.isEqual(AccountManager.getInstance().getCurrentUser().getUid(), noteInfo.getUserId())) {
                Note note = noteDataManager.findNote(noteInfo.getCid());
                boolean normalNote = note != null && note.getEditStatus() != 2;
                if (normalNote) {
                    headInfo.setHasDelete(0);
                    headInfo.setHasEdit(0);
                } else {
                    headInfo.setHasDelete(1);
                    headInfo.setHasEdit(1);
                }
                headInfo.setHasReader(0);

                if (note != null) {
                    NoteBook noteBook = null;
                    if (!StringUtils2.isEmpty(note.getNotebookCid())) {
                        noteBook = noteManager.findNoteBook(note.getNotebookCid());
                    }
                    // A notebook with operable == 0 blocks edit and delete for its notes, even for
                    // the owner.
                    if (noteBook != null && noteBook.getOperable() == 0) {
                        headInfo.setHasDelete(1);
                        headInfo.setHasEdit(1);
                    }
                }

            } else {
                headInfo.setHasDelete(1);
                headInfo.setHasEdit(1);
            }

            /*
             *  这里用服务器的数据覆盖后判断是否有操作权限 有操作权限就设置为可以删除
             * */

            UserAuth userAuth = noteInfo.getUserAuth();
            // The server's delete permission overrides the local checks, but only to allow delete;
            // it never blocks it.
            if (userAuth != null) {
                OperationAuth operationAuth = userAuth.getOperationAuth();
                if (operationAuth != null && operationAuth.getDelete() == 1) {
                    headInfo.setHasDelete(0);
                }
            }

            // Read-only content blocks everything, and runs last so it wins over the server
            // permission above.
            if (contentType == AppConstants.TYPE_READ_ONLY) {
                headInfo.setHasDelete(1);
                headInfo.setHasEdit(1);
                headInfo.setHasReader(1);
            }

            headInfo.setOpenedState(noteInfo.getOpenedState());
            headInfo.setUpdateTime(formatTime(noteInfo.getUpdateTime()));
        }
        try {
            info = JsonParser.getInstance().toJson(headInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public boolean isLoadingMore2 = false;

    public boolean isReplyLoading;

    /**
     * On success, edit is allowed and the header JSON is sent again so the editor shows the
     * change. The topic view appears only for a category-1 note that has a draft cid.
     */
    private void loadEditStatus() {
        NoteDataApi.fetchEditStatus(activity, noteInfo.getCid(), null, AccountManager.getInstance().getCurrentUser().getPuid(), new Observer<ApiResponse<TData<HashMap<String, Integer>>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<HashMap<String, Integer>>> response) {
                if (response.isSuccess()) {
                    TData<HashMap<String, Integer>> result = response.data;
                    if (result != null) {
                        if (result.getResult() == 1) {
                            if (getHeadInfo(NoteDetailFragment.this) != null) {
                                getHeadInfo(NoteDetailFragment.this).setHasEdit(0);
                                String noteInfo = JsonParser.getInstance().toJson(getHeadInfo(NoteDetailFragment.this));
                                if (!StringUtils2.isEmpty(noteInfo)) {
                                    editorBridge.setNoteHtml2(noteInfo);
                                }
                            }

                            if (getNote(NoteDetailFragment.this) != null &&
                                    getNote(NoteDetailFragment.this).getCategory() == 1 && !StringUtils2.isEmpty(getNote(NoteDetailFragment.this).getDraftCid())) {
                                getTopicView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                            } else {
                                getTopicView(NoteDetailFragment.this).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    private void exportToCloudDisk() {
        NoteSubmitService.exportCloudDiskFile(activity, noteInfo.getCid(), "word", "1", new Observer<ApiResponse<TData<CloudDiskFile1>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<CloudDiskFile1>> response) {
                // Exits early if the activity has already finished, since it is referenced in the
                // callback.
                if (ImageLoader2.isActivityFinished(activity)) {
                    return;
                }
                if (response.isLoading()) {
                    getHeaderView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    return;
                }
                if (response.isSuccess()) {
                    getHeaderView(NoteDetailFragment.this).setVisibility(View.GONE);
                    TData<CloudDiskFile1> result = response.data;
                    if (result != null) {
                        if (result.getResult() == 1) {
                            CloudDiskFile1 cloudDiskFile = result.getData();
                            if (cloudDiskFile != null) {
                                String puid = cloudDiskFile.getPuid();
                                String currentPuid = AccountManager.getInstance().getCurrentUser().getPuid();
                                // When the exported file belongs to the current user, its puid is
                                // cleared before saving.
                                if (StringUtils2.isEqual(puid, currentPuid)) {
                                    cloudDiskFile.setPuid("");
                                }
                                saveToCloudDisk(NoteDetailFragment.this, cloudDiskFile);
                            } else {
                                ToastUtils.show(activity, "导出失败");
                            }
                        } else {
                            ToastUtils.show(activity, result.getErrorMsg());
                        }
                    } else {
                        ToastUtils.show(activity, "导出失败");
                    }
                } else if (response.isFailed()) {
                    getHeaderView(NoteDetailFragment.this).setVisibility(View.GONE);
                    ToastUtils.show(activity, "导出失败");
                }
            }
        });
    }

    /**
     * Only course notes and course plans collect attachment ids. The editor returns the attachment
     * objects without brackets, so the JSON is wrapped in [ ] before parsing.
     */
    private void collectCourseAttachmentIds() {
        if (contentType != AppConstants.TYPE_COURSE_NOTE
                && contentType != AppConstants.TYPE_COURSE_PLAN) {
            return;
        }
        if (editorBridge != null) {
            editorBridge.requestAttachments(new EditorEvent() {
                @Override
                public void onEvent(String json) {
                    if (!StringUtils2.isEmpty(json)) {
                        try {
                            List attachments = Attachment.getAttachmentsFromJson("[" + json + "]");
                            if (attachments != null && !attachments.isEmpty()) {
                                final StringBuilder courseIds = new StringBuilder();
                                for (Attachment attachment : (List<Attachment>) attachments) {
                                    // Only type-15 attachments whose course has atype 41 are kept.
                                    // Ids are comma-joined with a trailing comma, for example
                                    // "12,34,".
                                    if (attachment.getAttachmentType() == 15) {
                                        AttChatCourse chatCourse = attachment.getAtt_chat_course();
                                        if (chatCourse != null && chatCourse.getAtype() == 41) {
                                            courseIds.append("" + chatCourse.getAid());
                                            courseIds.append(",");
                                        }
                                    }
                                }
                                // The editor callback may not be on the main thread, so the id
                                // update is posted to the handler.
                                getHandler(NoteDetailFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCourseIds(NoteDetailFragment.this, courseIds.toString());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // malformed attachment json is ignored
                        }
                    }
                }
            });
        }
    }

    public boolean isDraft;

    /**
     * Returns early for TYPE_MY_NOTE; the two inequality checks add nothing to that test.
     * Otherwise a notebook name, if present, becomes the title, and read-only content gets a gray
     * title.
     */
    private void updateTitle() {
        if (contentType == AppConstants.TYPE_MY_NOTE
                && contentType != AppConstants.TYPE_SHARED_NOTEBOOK
                && contentType != AppConstants.TYPE_NOTEBOOK) {
            return;
        }
        if (!StringUtils2.isEmpty(notebookName)) {
            titleView.setTextColor(0xFF0099FF);
            titleView.setText(notebookName);
            updateBookTitle(bookCid, createrId, createrPuid);

            if (contentType == AppConstants.TYPE_READ_ONLY) {
                titleView.setTextColor(0xFF333333);
            }
        }
    }

    public int nextOffset = 0;

    public boolean isAutoScroll = true;
    public int displayIndex = 0;
}
