package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;

import adapter.base.ItemClickListener;
import app.net.ApiUrls;
import app.base.BaseFragment2;
import app.mobile.main.common.AppConstants;
import app.core.mobile.forward.ForwardHelper;
import app.listener.NoteEventListener;
import app.note.ForwardManager;
import app.note.NotebookManager;
import app.note.db.NoteDbHelper;
import app.note.event.NoteEndingEvent;
import app.note.repository.NoteRepository;
import app.note.sync.NoteSyncManager;
import app.note.widget.CommentBar;
import app.resource.update.OnUpdateListener;
import app.share.ui.ShareHelper;
import app.topic.PraiseTask;
import app.topic.TopicCacheManager;
import app.topic.attachment.AttachmentAdapter;
import app.topic.reply.ReplyMenu;
import app.core.lib.net.ApiResponse;
import editor.reply.ReplyPresenter;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;
import screencast.stats.ScreenCastReporter;
import app.mobile.ui.dialog.AlertDialogBuilder;
import util.ActivityUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.common.json.JsonParser;
import util.task.DataRequestTask;
import app.common.task.TaskCallback;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoteDetailFragment extends BaseFragment2
        implements NoteDetailAdapter.TopicReplyListener,
        EditorActionListener, ReplyPresenter.ReplyCallback,
        NoteEventListener, ItemClickListener.ItemClickCallback,
        NoteDetailRefreshLayout.RefreshListener,
        ReplyMenu.Callback {
    public NoteDetailWebView webView;
    public boolean isDraft;
    public NoteDetailRefreshLayout refreshLayout;
    public CommentBar commentBar;
    public NoteReplyOrder replyOrder;
    public PopupWindow popupWindow;
    public boolean isReloading;
    public boolean isEditing;
    public NoteDetailDelegate detailDelegate;
    public TopicReply currentReply;
    public boolean isCommentOpen;
    public boolean isLoadingMore;
    public NoteDbHelper noteDbHelper;
    public ActionView actionView;
    public TextView commentCountView;
    public int contentType;
    public Button praiseButton;
    public AppCompatTextView titleView;
    public Button replyButton;
    public ImageView arrowView;
    public LessonPlan lessonPlan;
    public TextView emptyView;
    public AttachmentAdapter attachmentAdapter;
    public TextView screenCastView;
    public String noteTitle;
    public ImageView headerImage;
    public String editorName;
    public NoteDetailViewHelper viewHelper;
    public TextView titleText;
    public Button submitButton;
    public float scrollOffset;
    public AttachmentVideoView videoView;
    public boolean hasVideoAttachment;
    public Activity activity;
    public Attachment videoAttachment;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteHeadInfo headInfo;
    public NoteInfo noteInfo;
    public View bottomView;
    public String cid;
    public ScreenCastController screenCastController;
    public String bookCid;
    public HtmlEditorBridge editorBridge;
    public Handler handler;
    public List<Parcelable> parcelables;
    public List<TopicReply> replies;
    public ReplyPresenter replyPresenter;
    public View loadingView;
    public View reloadView;
    public TextView tipView;
    public String courseId;
    public View contentView;
    public String classId;
    public RelativeLayout bottomLayout;
    public String knowledgeId;
    public int replyCount;
    public String teachPlanId;
    public InputMethodManager inputMethodManager;
    public TeachPlanData teachPlanData;
    public int[] toolIds;
    public String draftContent;
    public ShareHelper shareHelper;
    public PowerfulRecyclerView recyclerView;
    public boolean isPraising;
    public int headerHeight;
    public NoteDetailAdapter replyAdapter;
    public int from;
    public NoteDetailHeaderView headerLayout;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public NoteDetailCallbacks noteDetailCallbacks = new NoteDetailCallbacks();
    public boolean isRefreshing = false;
    public boolean isRefreshingReplies = false;
    public int nextOffset = 0;
    public boolean isHeaderShown = false;
    public int currentPage = 1;
    public int lastPage = 1;
    public int replyPage = 1;
    public boolean isDeleted = false;
    public boolean isReplyPanelShown = false;
    public boolean isKeyboardShown = false;
    public String pendingTag = null;
    public long lastClickTime = 0L;
    public int displayIndex = 0;
    public boolean isAutoScroll = true;
    public ArrayList<Long> praisedUserIds = new ArrayList<>();
    public int screenCastStatus = -1;
    public boolean isFullScreen = false;

    public class ResourceUpdateListener implements OnUpdateListener {
        @Override
        public void onUpdate() {
            if (getReplyAdapter(NoteDetailFragment.this) != null) {
                getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    /**
     * 点赞/取消点赞请求回调
     */
    public class PraiseCallback implements TaskCallback {
        public PraiseCallback() {}

        @Override
        public void onPostExecute(Object result) {
            // A result of 1 counts as success; only then are the topic cache cleared and
            // note-change listeners told, while the praising flag below is cleared in every case.
            if (((TData) result).getResult() == 1) {
                TopicCacheManager.getInstance().clearCache();
                ForwardManager.getInstance().notifyNoteChanged(getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this), false));
            }
            // The flag is cleared before the state is broadcast, so listeners see isPraising false
            // once the request has ended.
            setPraising(NoteDetailFragment.this, false);
            ForwardManager.getInstance().notifyPraiseState(isPraising(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNote(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            // The flag is set before the request runs, which is what blocks a second call to
            // praiseNote.
            setPraising(NoteDetailFragment.this, true);
            ForwardManager.getInstance().notifyPraiseState(isPraising(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNote(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object progress) {}
    }

    private void loadNoteHeader() {
        // The loader with id 12 is destroyed first so initLoader builds a new load with the new
        // URL bundle; without this, initLoader would reuse the existing loader and its old
        // arguments.
        loaderManager.destroyLoader(12);
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        Note note = noteInfo;
        // Falls back to the cid field when no NoteInfo is loaded yet, such as on the first load.
        String noteCid = note == null ? cid : note.getCid();
        String url = ApiUrls.getNoteHeaderUrl(AccountManager.getInstance().getCurrentUser().getPuid(), contentType, "", noteCid);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(12, bundle, new NoteHeaderCallbacks());
    }

    public static PowerfulRecyclerView getRecyclerView(NoteDetailFragment fragment) {
        return fragment.recyclerView;
    }

    public static void rewardNote(NoteDetailFragment fragment) {
        fragment.rewardNote();
    }

    /**
     * 加载教案
     */
    private void loadTeachPlan() {
        // Guest accounts never load a teach plan.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String url = ApiUrls.getTeachPlanUrl(courseId, teachPlanId);
        reloadView.setVisibility(View.GONE);
        // During a pull-to-refresh the refresh layout already shows progress, so the full loading
        // view is only shown for a plain load.
        if (!isRefreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new DataRequestTask<>(activity, url, TeachPlanData.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The callback may arrive after the host activity has begun finishing; the views
                // are not touched then.
                if (ActivityUtils.isFinishing(getHostActivity(NoteDetailFragment.this))) {
                    return;
                }
                if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                }
                getReplyAdapter(NoteDetailFragment.this).onRefreshComplete();
                // A null result is treated as a silent failure: the loading view is hidden but the
                // reload view is not shown.
                if (result == null) {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    setTeachPlanData(NoteDetailFragment.this, (TeachPlanData) data.getData());
                    showTeachPlan(NoteDetailFragment.this, false);
                } else {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                    getReloadView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    String errorMsg = data.getErrorMsg();
                    // Falls back to a fixed message when the server gives no error text.
                    String message = StringUtils2.isEmpty(errorMsg) ? "\u6559\u6848\u52a0\u8f7d\u5931\u8d25\u4e86" : errorMsg;
                    ToastUtils.showToast(getHostActivity(NoteDetailFragment.this), message);
                    if (isTeachPlanPending(NoteDetailFragment.this)) {
                        setTeachPlanPending(NoteDetailFragment.this, false);
                    }
                }
            }

            @Override
            public void onPreExecute() {}

            @Override
            public void onUpdateProgress(Object progress) {}
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static TextView getCommentCountView(NoteDetailFragment fragment) {
        return fragment.commentCountView;
    }

    public static boolean isReplyPanelShown(NoteDetailFragment fragment) {
        return fragment.isReplyPanelShown;
    }

    /**
     * 加载评论列表
     */
    private void loadReplies() {
        // Notes opened from the recycle bin never load replies.
        if (from == AppConstants.FROM_RECYCLE_BIN) {
            return;
        }
        // The loader with id 2 is destroyed so the new page number and sort order in the URL take
        // effect.
        loaderManager.destroyLoader(2);
        // Loads page replyPage at 20 replies per page; for example page 3 covers replies 41 to 60
        // in the current sort order.
        String url = ApiUrls.getReplyListUrl(getActivity(), cid, replyPage, 20, replyOrder.getOrders(), 720);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The page number is captured in the callbacks so the result can be matched to the page it
        // asked for.
        loaderManager.initLoader(2, bundle, new ReplyListCallbacks(replyPage));
    }

    public static Button getSubmitButton(NoteDetailFragment fragment) {
        return fragment.submitButton;
    }

    public static boolean isKeyboardShown(NoteDetailFragment fragment) {
        return fragment.isKeyboardShown;
    }

    /**
     * 还原笔记
     */
    private void restoreNote() {
        Note note = noteInfo;
        if (note == null) {
            return;
        }
        NoteRepository.restoreNote(activity, note.getCid(), new Observer<ApiResponse<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                // LiveData emits a loading state, then a success or error state; the loading view
                // follows these states.
                if (response.isLoading()) {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                    TData<String> data = response.data;
                    if (data.getResult() == 1) {
                        NoteSyncManager.getInstance(getHostActivity(NoteDetailFragment.this)).refresh();
                        NotebookManager.getInstance(getHostActivity(NoteDetailFragment.this)).refresh();
                        Intent intent = new Intent();
                        intent.putExtra("noteCid", getNote(NoteDetailFragment.this).getCid());
                        // On success the host gets result code -1, which is Activity.RESULT_OK,
                        // with the restored note's cid, and then closes.
                        getHostActivity(NoteDetailFragment.this).setResult(-1, intent);
                        getHostActivity(NoteDetailFragment.this).finish();
                    } else {
                        String errorMsg = data.getErrorMsg();
                        String message = TextUtils.isEmpty(errorMsg)
                                ? "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5" : errorMsg;
                        ToastUtils.showToast(getHostActivity(NoteDetailFragment.this), message);
                    }
                } else if (response.isError()) {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                    ToastUtils.showToast(getHostActivity(NoteDetailFragment.this), "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    public static NoteDetailFragment newInstance(Bundle bundle) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static int getScreenCastStatus(NoteDetailFragment fragment) {
        return fragment.screenCastStatus;
    }

    public static NoteDetailDelegate getDetailDelegate(NoteDetailFragment fragment) {
        return fragment.detailDelegate;
    }

    private void openClassTask() {
        ClassTaskActivity.start(getContext(), classId, courseId, 2);
    }

    public static void openReplyEditor(NoteDetailFragment fragment) {
        fragment.openReplyEditor();
    }

    public static String getClassId(NoteDetailFragment fragment) {
        return fragment.classId;
    }

    private void openTeachPlanWeb() {
        WebViewerParams params = new WebViewerParams();
        if (StringUtils2.isBlank(classId)) {
            params.setUrl(ApiUrls.getCourseTeachPlanUrl(courseId));
        } else {
            params.setUrl(ApiUrls.getClassTeachPlanUrl(classId));
        }
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public static NoteDetailViewHelper getViewHelper(NoteDetailFragment fragment) {
        return fragment.viewHelper;
    }

    public static String getCourseId(NoteDetailFragment fragment) {
        return fragment.courseId;
    }

    /**
     * 点赞/取消点赞，先更新界面再发请求
     */
    private void praiseNote() {
        // Ignored while a praise request is in flight: PraiseCallback sets isPraising in
        // onPreExecute and clears it in onPostExecute, so repeated taps cannot send a second
        // toggle before the first returns.
        if (!isPraising) {
            NoteInfo note = noteInfo;
            if (note != null) {
                // The URL is chosen from the state before the local toggle below, so a note with
                // isPraise 0 sends the praise request and any other value sends the cancel
                // request.
                String url = note.getIsPraise() == 0 ? ApiUrls.getPraiseUrl(getActivity(), cid) : ApiUrls.getCancelPraiseUrl(getActivity(), cid);
                // The local NoteInfo is updated before the request is sent so the count, the user
                // list and the button change at once; a failed request does not roll these changes
                // back here.
                if (noteInfo.getIsPraise() == 0) {
                    noteInfo.setIsPraise(1);
                    NoteInfo current = noteInfo;
                    current.setPraise_count(current.getPraise_count() + 1);
                    PraiseUser user = new PraiseUser();
                    // Integer.parseInt throws NumberFormatException if the current user's uid is
                    // not a plain decimal int.
                    user.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentUser().getUid()));
                    user.setUname(AccountManager.getInstance().getCurrentUser().getName());
                    List<PraiseUser> praise_users = noteInfo.getPraise_users();
                    if (praise_users == null) {
                        praise_users = new ArrayList<>();
                        noteInfo.setPraise_users(praise_users);
                    }
                    // The current user is put at the head of the list, so the newest praiser shows
                    // first.
                    praise_users.add(0, user);
                } else {
                    noteInfo.setIsPraise(0);
                    // The count is only lowered while it is above zero, so it never goes negative;
                    // when it is already 0 the user list is left untouched as well.
                    if (noteInfo.getPraise_count() > 0) {
                        NoteInfo current = noteInfo;
                        current.setPraise_count(current.getPraise_count() - 1);
                        List<PraiseUser> praise_users = noteInfo.getPraise_users();
                        if (praise_users != null) {
                            for (int index = 0; index < praise_users.size(); index++) {
                                // PraiseUser keeps the uid as an int while the account gives a
                                // String, so the int is turned into a string before comparing;
                                // only the first match is removed.
                                if (("" + praise_users.get(index).getUid())
                                        .equals(AccountManager.getInstance().getCurrentUser().getUid())) {
                                    praise_users.remove(index);
                                    break;
                                }
                            }
                        }
                    }
                }
                updatePraiseCount(noteInfo.getPraise_count());
                // The praise and reply section is hidden only when there are no praisers and also
                // no replies.
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    List<TopicReply> replyList = this.replies;
                    if (replyList == null || replyList.isEmpty()) {
                        this.replyAdapter.setPraiseReplyVisibility(View.GONE);
                    }
                }
                if (noteInfo.getIsPraise() == 0) {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                            .getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
                } else {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                            .getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
                }
                // The adapter gets the changed NoteInfo so its rows show the new praise state.
                NoteDetailAdapter adapter = this.replyAdapter;
                if (adapter != null) {
                    adapter.setNoteInfo(noteInfo);
                    this.replyAdapter.notifyDataSetChanged();
                }
                PraiseTask task = new PraiseTask(getActivity());
                task.setTaskCallback(new PraiseCallback());
                task.start(new String[]{url});
            }
        }
    }

    public static ImageView getHeaderImage(NoteDetailFragment fragment) {
        return fragment.headerImage;
    }

    public static Handler getHandler(NoteDetailFragment fragment) {
        return fragment.handler;
    }

    /**
     * All page counters go back to 1 and the cached replies are cleared before the detail reload,
     * so the reloaded pages are not added on top of the old list.
     */
    private void refreshAll() {
        isRefreshing = true;
        isRefreshingReplies = true;
        currentPage = 1;
        replyPage = 1;
        lastPage = 1;
        isAutoScroll = true;
        replies.clear();
        loadNoteDetail();
    }

    public static void openClassTask(NoteDetailFragment fragment) {
        fragment.openClassTask();
    }

    public static String getNoteTitle(NoteDetailFragment fragment) {
        return fragment.noteTitle;
    }

    private void updateScreenCastButton() {
        // The status is read before the finishing check, so the stored value stays current even
        // when the views are not updated.
        screenCastStatus = ClassCastScreenManager.getInstance().getStatus();
        if (isFinishing()) {
            return;
        }
        // Status 1 means casting is on, so the button offers to close it; any other value offers
        // to open it.
        if (screenCastStatus == 1) {
            screenCastView.setText(getResources().getString(com.elnoren.mobile.R.string.mission_control_close));
            screenCastView.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.mission_control_close, 0, 0);
            screenCastView.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.color_screen_close));
        } else {
            screenCastView.setText(getResources().getString(com.elnoren.mobile.R.string.mission_control_open));
            screenCastView.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.mission_control_open, 0, 0);
            screenCastView.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        }
    }

    public static NoteDetailHeaderView getHeaderLayout(NoteDetailFragment fragment) {
        return fragment.headerLayout;
    }

    public static Attachment getVideoAttachment(NoteDetailFragment fragment) {
        return fragment.videoAttachment;
    }

    private void setupActionView() {
        if (noteInfo == null) {
            return;
        }
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionViewClick(NoteDetailFragment.this);
            }
        });
        actionView.setVisibility(View.VISIBLE);
        actionView.setEnabled(true);
    }

    public static boolean isFullScreen(NoteDetailFragment fragment) {
        return fragment.isFullScreen;
    }

    public static String getEditorName(NoteDetailFragment fragment) {
        return fragment.editorName;
    }

    /**
     * 打赏，自己的笔记不能打赏
     */
    private void rewardNote() {
        if (noteInfo == null) {
            return;
        }
        String uid = AccountManager.getInstance().getCurrentUser().getUid();
        // Authors cannot reward their own note; getCreaterId must not be null here or equals
        // throws.
        if (noteInfo.getCreaterId().equals(uid)) {
            ToastUtils.showToastRes(activity, com.elnoren.mobile.R.string.note_reward_toast);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRewardUrl());
        params.setTitle(getString(com.elnoren.mobile.R.string.common_reward));
        RedPaperParam param = new RedPaperParam();
        param.setStype("4");
        param.setSid(noteInfo.getCid());
        param.setName(noteInfo.getNoteTitle(activity));
        param.setAttachment(ForwardHelper.createAttachment(activity, noteInfo));
        // If JSON conversion fails the res field is sent as an empty encoded string.
        String json = "";
        try {
            json = JsonParser.getInstance().toJson(param);
        } catch (Exception e) {}
        // The one-argument URLEncoder.encode uses the platform default charset.
        String encoded = URLEncoder.encode(json);
        // Builds a form body, for example category=9&sid=<cid>&inUid=<creator>&res=<encoded json>.
        params.setPostData(String.format("category=%s&sid=%s&inUid=%s&res=%s", "9", noteInfo.getCid(), noteInfo.getCreaterId(), encoded));
        params.setUseClientTool(1);
        params.setCanPull(true);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    public static void updateScreenCastButton(NoteDetailFragment fragment) {
        fragment.updateScreenCastButton();
    }

    public static NoteHeadInfo getHeadInfo(NoteDetailFragment fragment) {
        return fragment.headInfo;
    }

    private void showLessonPlanTitle() {
        // The title always starts with the four-character bracket tag, so indexOf finds it at 0.
        String title = "[\u6559\u6848] " + lessonPlan.getCourseName();
        int indexOf = title.indexOf("[\u6559\u6848]");
        // The color ints are signed ARGB values: -16737793 is 0xFF0099FF for the whole title and
        // -13421773 is 0xFF333333 for the tag.
        titleView.setTextColor(-16737793);
        if (indexOf >= 0) {
            SpannableString string = new SpannableString(title);
            string.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(-13421773);
                }

                @Override
                public void onClick(View view) {}
            }, indexOf, indexOf + 4, 33);
            titleView.setText(string);
        }
    }

    public static AttachmentVideoView getVideoView(NoteDetailFragment fragment) {
        return fragment.videoView;
    }

    public static View getBottomView(NoteDetailFragment fragment) {
        return fragment.bottomView;
    }

    private void setupScreenCastController() {
        try {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            // The reporter state is 1 or 2 only while a close or open option of type 2 is shown;
            // clicks and exit always reset it to 0.
            screenCastController.setOnOptionListener(new ScreenCastController.OnOptionListener() {
                @Override
                public void onCloseOptionShown(int type) {
                    if (type == 2) {
                        ScreenCastReporter.getInstance().setState(1);
                    } else {
                        ScreenCastReporter.getInstance().setState(0);
                    }
                }

                @Override
                public void onCloseClick(int type) {
                    ScreenCastReporter.getInstance().setState(0);
                    manager.setStatus(getNoteCid(NoteDetailFragment.this), 0, type);
                }

                @Override
                public void onOpenOptionShown(int type) {
                    if (type == 2) {
                        ScreenCastReporter.getInstance().setState(2);
                    } else {
                        ScreenCastReporter.getInstance().setState(0);
                    }
                }

                @Override
                public void onOpenClick(int type) {
                    ScreenCastReporter.getInstance().setState(0);
                    manager.setStatus(getNoteCid(NoteDetailFragment.this), 1, type);
                }

                @Override
                public void onExit() {
                    ScreenCastReporter.getInstance().setState(0);
                    // On exit the status is set to -1 with type 2 regardless of which option was
                    // shown.
                    manager.setStatus(getNoteCid(NoteDetailFragment.this), -1, 2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AttachmentVideoView.OnVideoEventListener getVideoEventListener(NoteDetailFragment fragment) {
        return fragment.videoEventListener;
    }

    public static ArrayList<Long> getPraisedUserIds(NoteDetailFragment fragment) {
        return fragment.praisedUserIds;
    }

    /**
     * 从后往前查找视频附件(类型51)
     */
    private void setupVideoAttachment() {
        List<Attachment> attachment = noteInfo.getAttachment();
        if (attachment != null && !attachment.isEmpty()) {
            // The list is walked from the end, so the last type-51 attachment is the one used and
            // only one is handled.
            for (int size = attachment.size(); size > 0; size--) {
                Attachment item = attachment.get(size - 1);
                if (item.getAttachmentType() == 51) {
                    videoAttachment = item;
                    // Loading the video is delayed by 200 ms while the attachment view is shown
                    // right away; the delayed task reads videoAttachment again when it runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NoteDetailFragment fragment = NoteDetailFragment.this;
                            fragment.loadVideo(getVideoAttachment(fragment).getCid());
                        }
                    }, 200L);
                    showVideoAttachment(item);
                    hasVideoAttachment = true;
                    return;
                }
            }
            return;
        }
    }

    public static PopupWindow getPopupWindow(NoteDetailFragment fragment) {
        return fragment.popupWindow;
    }

    public static int getReplyPage(NoteDetailFragment fragment) {
        return fragment.replyPage;
    }

    private void setupWebView() {
        // Cache and history are cleared so content from an earlier note is not shown again.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        // File-URL pages may not read other file URLs, while normal file access stays on.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW; the setting exists only from API
            // 21.
            settings.setMixedContentMode(0);
        }
    }

    public static int getDisplayIndex(NoteDetailFragment fragment) {
        return fragment.displayIndex;
    }

    public static List<TopicReply> getReplies(NoteDetailFragment fragment) {
        return fragment.replies;
    }

    /**
     * 分享：非作者且笔记为私有或部分公开时走单独处理
     */
    private void onShareClick() {
        NoteInfo note = noteInfo;
        if (note == null) {
            return;
        }
        // Non-authors take the restricted share path when the opened state is 0 or 2; authors
        // always use the normal share.
        if (!StringUtils2.equals(note.getCreaterId(), AccountManager.getInstance().getCurrentUser().getUid())
                && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            shareRestrictedNote();
        } else {
            shareNote();
        }
    }

    public boolean isDraft() {
        return isDraft;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public boolean isReloading() {
        return isReloading;
    }

    public void showDeleteDialog() {
        String message = getString(com.elnoren.mobile.R.string.notebook_without_recyclebin_delete_notice);
        // The notice text says the note is deleted without going to the recycle bin; the delete
        // runs only on the positive button.
        new AlertDialogBuilder(getActivity()).setMessage(message).setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteNote(NoteDetailFragment.this);
            }
        }).show();
    }
}
