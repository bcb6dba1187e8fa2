package app.note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.to.TData;

import com.recycler.adapter.base.core.ItemClickListener;
import app.chat.group.AttachmentCache;
import app.chat.group.AttachmentUploader;
import app.chat.group.NoteUploadHelper;
import com.study.app.audio.AudioProgressListener;
import com.study.app.base.BaseFragment2;
import app.mobile.main.common.AppConstants;
import com.study.app.data.DataSourceHolder;
import com.study.app.listener.NoteEventListener;
import com.study.app.note.NoteNotifier;
import com.study.app.note.event.NoteDeletedEvent;
import com.study.app.note.event.NoteEndingEvent;
import com.study.app.note.event.NotePraiseEvent;
import com.study.app.note.event.NoteReadCountEvent;
import com.study.app.note.event.NoteRefreshEvent;
import com.study.app.note.store.NoteBookStore;
import com.study.app.note.store.NoteDbHelper;
import com.study.app.note.widget.CommentBar;
import com.study.app.topic.TopicCacheManager;
import app.topic.editor.NoteDetailHost;
import com.study.app.topic.reply.AttachmentAdapter;
import com.study.common.host.ActivityCallback;
import app.base.common.input.DialogHelper;
import com.study.editor.presenter.ReplyPresenter;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;
import com.study.media.cast.PlaybackListener;
import com.util.AppConfig;
import app.common.task.TaskCallback;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 笔记正文页面
 */
public class NoteDetailFragment extends BaseFragment2 implements NoteDetailAdapter.TopicReplyListener,
        EditorActionListener,
        ReplyPresenter.ReplyCallback,
        NoteEventListener,
        ItemClickListener.ItemClickCallback,
        NoteDetailRefreshLayout.OnPullListener,
        NoteDetailHost.ImagePickListener {

    public int pageCount;
    /**
     * 笔记正文层
     */
    public NoteDetailWebView webView;
    public CommentBar commentBar;
    public NoteReplyOrder replyOrder;
    public PopupWindow popupWindow;
    public boolean isDeleted;
    public boolean hasChanged;
    public NoteDragScroller detailAdapter;
    public TopicReply currentReply;
    public int loadType;
    public boolean editMode;
    //笔记同步
    public String noteSyncUrl;
    public boolean isEditing;
    public NoteDbHelper noteDataManager;
    public CToolbar toolbar;
    public NoteBookStore noteManager;
    public ActionView leftAction;
    public TextView replyInput;
    public int targetReplyId;
    public String teachPlanId;
    public TextView titleView;
    public AttachmentAdapter commentHelper;
    public String bookCid;
    public String notebookName;
    public String createrId;
    public String createrPuid;
    public NoteDetailPresenter childFragment;
    public TextView subtitleView;
    public DataSourceHolder attachmentManager;
    public int headerOffset;
    //音视频播放层
    public AttachmentVideoView videoView;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public View footerView;
    public String noteId;
    public ScreenCastController screenCastController;
    public View draftHeader;
    public String sourceNoteId;
    public HtmlEditorBridge editorBridge;
    public Handler handler;
    public List<Parcelable> parcelables;
    public List<TopicReply> replies;
    public ReplyPresenter attachmentPresenter;
    public View rootLayout;
    public String courseId;
    public View bottomView;
    public String classId;
    public RelativeLayout bottomBar;
    public String editorName;
    public int replyCount;
    public String cid;
    public InputMethodManager inputMethodManager;
    public TopicReply replyTarget;
    public int[] listTools;
    public String extraInfo;
    public AttachmentCache apiCache;
    public PowerfulRecyclerView recyclerView;
    public int lastPosition;
    public NoteDetailAdapter replyAdapter;
    public int contentType;
    public boolean replyLocated = false;
    public boolean loadFinished = false;
    public AdapterUpdateListener adapterListener = new AdapterUpdateListener();
    public boolean hasExported = false;
    public Intent resultIntent = new Intent();
    public boolean isLoadingMore2 = false;
    public boolean isFirstLoad = true;
    public int nextOffset = 0;
    public boolean isReplyLoading = false;
    public int currentPage = 1;
    public int lastPage = 1;
    public int currentPage2 = 1;
    public boolean hasMorePages = false;
    public boolean hideNoteInfo = false;
    public boolean isAutoScroll = true;
    public boolean isAttached = false;
    public boolean isFirstLoad2 = true;
    public int selectedIndex = -1;

    /**
     * Refreshes footer, loading state, expansion and order on the reply adapter. It does nothing
     * until both the adapter and noteInfo exist.
     */
    public void updateReplyList() {
        if (replyAdapter != null && noteInfo != null) {
            updateReplyHeader();
            // currentPage at or past lastPage means every page is loaded, so the footer shows
            // either nothing or the end text. Otherwise a load-more row is shown.
            if (currentPage >= lastPage) {
                // With no replies the footer text, loading indicator and footer row are all
                // cleared.
                if (replies.size() == 0) {
                    commentBar.setFooterText("");
                    commentBar.setLoadingVisible(false);
                    replyAdapter.setFooterShown(false);
                } else {
                    commentBar.setFooterText(getString(R.string.topiclist_code_thatall));
                    boolean footerShown = commentBar.isFooterShown();
                    replyAdapter.setFooterShown(footerShown);
                    // The 200 ms delay lets the list lay out first. If it can scroll neither up
                    // nor down, everything fits on screen and the footer stays visible.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                    && !getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                getAdapter(NoteDetailFragment.this).setFooterShown(true);
                            } else {
                                getAdapter(NoteDetailFragment.this).setFooterShown(false);
                            }
                        }
                    }, 200L);
                }
            } else {
                replyAdapter.showLoadingMore();
            }
            initMediaLoader();
            // 定位到指定评论，只定位一次
            if (pageCount == AppConstants.FROM_REPLY_NOTICE && targetReplyId != 0 && replies.size() > 0 && !replyLocated) {
                replyLocated = true;
                int position = findReplyPosition(parcelables);
                if (position >= 0) {
                    // The position must be below the adapter's item count before scrolling; the
                    // scroll is delayed 500 ms to wait for the list to fill.
                    if (recyclerView.getAdapter() != null && position < replyAdapter.getItemCount()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // One is added to the position, so the scroll lands one row past
                                // the found index.
                                getRecyclerView(NoteDetailFragment.this).scrollToPosition(position + 1);
                            }
                        }, 500L);
                    }
                } else {
                    ToastUtils.show(activity, "\u6ca1\u6709\u627e\u5230\u8be5\u8bc4\u8bba");
                }
            }
            if (!replies.isEmpty()) {
                // A single reply is shown collapsed; two or more are shown expanded.
                if (replies.size() == 1) {
                    replyAdapter.setReplyExpanded(false);
                } else {
                    replyAdapter.setReplyExpanded(true);
                }
                replyAdapter.setReplyOrder(replyOrder.getOrders());
            } else {
                replyAdapter.setReplyExpanded(false);
                // With no replies and no praise users, the like-count row is hidden.
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    replyAdapter.updateLikeCount(View.GONE);
                }
            }
            replyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the host activity is already destroyed, no listener or bus registration is made.
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }
        if (getActivity() instanceof ActivityCallback) {
            ((ActivityCallback) getActivity()).addMessageReceiver(classChangeReceiver);
        }
        // Registration here is balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Opened from a reply notice, replies load first; otherwise the note itself loads.
        if (pageCount == AppConstants.FROM_REPLY_NOTICE) {
            loadReplies();
        } else {
            loadNote2();
        }
        updateTitle();

        AttachmentUploader.getInstance(getContext()).addListener(this);
        NoteUploadHelper.getInstance(getContext()).addListener(this);

        VoiceHelper.getInstance().addProgressListener(sendListener);
        VoiceHelper.getInstance().registerPlayCallback(this, audioListener);

        // Called once by hand so the voice state is correct before the first real change.
        sendListener.onStateChanged();
    }

    public AudioProgressListener sendListener = new AudioProgressListener() {
        @Override
        public void onStateChanged() {
            refreshVoiceState(NoteDetailFragment.this);
        }

        @Override
        public void onProgress(int pos, int state) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65281) {
            NoteDetailAdapter adapter = replyAdapter;
        } else if (requestCode == 65298) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The returned note info replaces the current one and sets isDeleted to true.
                noteInfo = data.getParcelableExtra("noteInfo");
                replyAdapter.setNoteInfo(noteInfo);
                replyAdapter.notifyDataSetChanged();
                isDeleted = true;
            }
        } else if (requestCode == 65285) {
            if (resultCode == Activity.RESULT_OK) {
                // Without note info there is nothing to attach the reply to, so the result is
                // ignored.
                if (noteInfo == null) {
                    return;
                }
                TopicReply reply = data.getParcelableExtra("reply");
                // A null reply clears the reply target so the next input is a top-level reply.
                if (reply == null) {
                    replyTarget = null;
                    return;
                }
                // A null currentReply means a new reply was posted; otherwise the returned reply
                // updates the edited one in place.
                if (currentReply == null) {
                    if (replyTarget != null) {// 二级回复
                        TopicReply parentParent = null;
                        TopicReply parent = null;
                        int size = replies.size();
                        for (int i = 0; i < size; i++) {
                            TopicReply reply1 = replies.get(i);
                            List<TopicReply> child = reply1.getSecond_data();
                            // A match on a top-level reply sets parent and parentParent to the
                            // same object, so the new reply is added directly under that top-level
                            // reply.
                            if (reply1.getId() == replyTarget.getId()) {
                                parent = reply1;
                                parentParent = reply1;
                                break;
                            } else if (child != null) {
                                int childSize = child.size();
                                for (int j = 0; j < childSize; j++) {
                                    // For a match inside a child list, parent is the child and
                                    // parentParent is its top-level reply, so the new reply is
                                    // still appended to the top-level reply's list.
                                    if (child.get(j).getId() == replyTarget.getId()) {
                                        parent = child.get(j);
                                        break;
                                    }
                                }
                                if (parent != null) {
                                    parentParent = reply1;
                                    break;
                                }
                            }
                        }
                        if (parent != null) {
                            // Only when the target is a second-level reply does the new reply
                            // record whom it answers, copied from replyTarget's creator fields.
                            if (!parent.equals(parentParent)) {// 评论的是2级评论
                                TopicReply parentReply = new TopicReply();
                                parentReply.setReplyToUid(replyTarget.getCreater_id());
                                parentReply.setReplyToPuid(replyTarget.getCreaterPuid());
                                parentReply.setReplyToName(replyTarget.getCreater_name());
                                reply.setReplyTo(parentReply);
                            }
                            // A top-level reply with no children has a null list, so one is
                            // created before the first append.
                            if (parentParent.getSecond_data() == null) {
                                parentParent.setSecond_data(new ArrayList<TopicReply>());
                            }
                            parentParent.getSecond_data().add(reply);
                        }
                    } else {
                        // A reply with no target is top-level; -1 is the parent id used for that
                        // case.
                        reply.setParent_id(-1);
                        // Orders 0 appends at the end of the list; any other value puts the new
                        // reply first, matching the current sort.
                        if (replyOrder.getOrders() == 0) {
                            replies.add(reply);
                        } else {
                            replies.add(0, reply);
                        }
                    }
                    // Only top-level replies raise replyCount and the note's reply count; nested
                    // replies leave both unchanged.
                    if (replyTarget == null) {
                        ++replyCount;
                        noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                    }
                    refreshDetailList(false);
                    replyTarget = null;
                    replyInput.setHint(getString(R.string.reply_note_hint));
                    if (currentPage >= lastPage) {
                        if (replies.size() == 0) {
                            replyAdapter.setReplyExpanded(false);
                            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                                replyAdapter.updateLikeCount(View.GONE);
                            }
                            commentBar.setFooterText("");
                            commentBar.setLoadingVisible(false);
                            replyAdapter.setFooterShown(false);
                        } else {
                            commentBar.setFooterText(getString(R.string.topiclist_code_thatall));
                            // Same check as in updateReplyList after a 200 ms delay. When the list
                            // scrolls, load-more on the attachment cache is also turned off.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                            && !getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                        getAdapter(NoteDetailFragment.this).setFooterShown(true);
                                    } else {
                                        getAttachmentCache(NoteDetailFragment.this).setLoadMoreEnabled(false);
                                        getAdapter(NoteDetailFragment.this).setFooterShown(false);
                                    }
                                }
                            }, 200);

                            if (replies.size() == 1) {
                                replyAdapter.setReplyExpanded(false);
                            } else {
                                replyAdapter.setReplyExpanded(true);
                            }
                        }
                    }
                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                } else {// 编辑回复
                    currentReply.setContent(reply.getContent());
                    currentReply.setImg_data(reply.getImg_data());
                    currentReply.setUpdateText(reply.getUpdateText());
                    currentReply.setAtTo(reply.getAtTo());
                    // The attachment list is only replaced when the result carries attachments, so
                    // an edit returning none keeps the existing ones.
                    if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                        currentReply.setAttachment(reply.getAttachment());
                    }
                    if (replyAdapter != null) {
                        replyAdapter.notifyDataSetChanged();
                    }
                    replyInput.setHint(getString(R.string.reply_note_hint));
                    currentReply = null;
                    replyTarget = null;
                }
                initMediaLoader();
                EventBus.getDefault().post(new NoteEndingEvent(noteInfo, true));
            } else {
                replyInput.setHint(getString(R.string.reply_note_hint));
                currentReply = null;
                replyTarget = null;
            }
        } else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
            if (replyAdapter != null) {
                replyAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 65284) {
            activity.finish();
        } else if (requestCode == 65315) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The list is only passed on when it is present and non-empty.
                List list = (List) data.getSerializableExtra("editImageList");
                if (list != null && !list.isEmpty()) {
                    replaceLocalImages(list);
                }
            }
        } else if (requestCode == 65286) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The result is forwarded to the host activity only on success, but the activity
                // closes either way.
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView and onActivityCreated, which rely on these helpers,
        // the handler and the arguments.
        this.activity = activity;
        attachmentPresenter = new ReplyPresenter(activity);
        attachmentPresenter.setCallback(this);
        apiCache = AttachmentCache.getInstance(activity);
        noteDataManager = NoteDbHelper.getInstance(activity);
        noteManager = NoteBookStore.getInstance(activity);
        loaderManager = getLoaderManager();
        handler = new Handler();
        arguments = getArguments();

        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(
                "input_method");
        NoteNotifier.getInstance().registerObserver(praiseListener);
        commentHelper = AttachmentAdapter.getInstance(this.activity, AccountManager.getInstance().getAccount().getUid());
        attachmentManager = new DataSourceHolder(this.activity, adapterListener);
        detailAdapter = new NoteDragScroller();
    }

    @Override
    public boolean onBackPressed() {
        // For teach plans, isFirstLoad2 decides whether back proceeds. A false value shows the
        // teach plan dialog instead, but only while isAttached is set.
        if (contentType == AppConstants.TYPE_TEACH_PLAN) {
            if (!isFirstLoad2 && isAttached) {
                showTeachPlanDialog();
            }
            // The returned flag tells the host whether back may go ahead.
            return isFirstLoad2;
        }
        // Otherwise an added child presenter decides whether back is consumed.
        if (childFragment != null && childFragment.isAdded()) {
            return childFragment.onBackPressed();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        if (rootView == null) {
            return null;
        }
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().startLogin();
            activity.onBackPressed();
            return null;
        }
        if (arguments == null) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        noteId = arguments.getString("noteId");
        teachPlanId = arguments.getString("teachPlanId");
        sourceNoteId = arguments.getString("s_noteId");
        bookCid = arguments.getString("notebookCid");
        notebookName = arguments.getString("notebookName");
        createrId = arguments.getString("createrId");
        createrPuid = arguments.getString("createrPuId");
        contentType = arguments.getInt(AppConstants.EXTRA_TYPE, 0);
        pageCount = arguments.getInt("from", 0);
        editMode = arguments.getBoolean("edit", false);
        isEditing = arguments.getBoolean("isScrollToReply", false);
        isLoadingMore2 = arguments.getBoolean("isPersonGroupDynamic", false);
        isFirstLoad = arguments.getBoolean("isShowSign", true);
        courseId = arguments.getString("courseId");
        classId = arguments.getString("classId");
        editorName = arguments.getString("editorName");
        cid = arguments.getString("uuid");
        listTools = arguments.getIntArray("list_tools");
        loadType = arguments.getInt("loadType", 0);
        noteSyncUrl = arguments.getString("noteSyncUrl");
        // A note needs at least one of noteId, cid or teachPlanId. Without any of them the page
        // closes with an error toast.
        if (StringUtils2.isBlank(noteId) && StringUtils2.isEmpty(cid) && StringUtils2.isEmpty(teachPlanId)) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        // Local database lookups apply only to plain notes, that is when both cid and teachPlanId
        // are empty.
        if (StringUtils2.isEmpty(cid) && StringUtils2.isEmpty(teachPlanId)) {
            Note note = noteDataManager.findNote(noteId);
            // A stored note whose edit status is anything other than 2 is marked as exported.
            if (note != null && note.getEditStatus() != 2) {
                hasExported = true;
            }
            // A missing notebook name or cid is filled from the stored notebook. If no cid can be
            // found, the root-folder name is used.
            if (note != null && (StringUtils2.isEmpty(notebookName) || StringUtils2.isEmpty(bookCid))) {
                NoteBook noteBook = noteManager.findNoteBook(note.getNotebookCid());
                if (noteBook != null) {
                    notebookName = noteBook.getName();
                    bookCid = noteBook.getCid();
                }
                if (StringUtils2.isEmpty(bookCid)) {
                    notebookName = "根目录";
                }
            }
        }

        replyOrder = new NoteReplyOrder();
        replyOrder.setCid(noteId);
        replyOrder.setType(0);
        replyOrder.setOrders(0);
        parcelables = new ArrayList<>();
        replies = new ArrayList<>();
        View layout = inflater.inflate(R.layout.fragment_note_body_new2, rootView, false);
        draftHeader = inflater.inflate(R.layout.fragment_note_body_draft_header, null);
        initView(layout);
        if (StringUtils2.isEmpty(cid) && StringUtils2.isEmpty(teachPlanId)) {
            // 投屏
            Note note = noteDataManager.findNote(noteId);
            // A stored note with edit status 3 hides the cast button. Every other note registers
            // as the cast target with value 1 and listens for the keyboard.
            if (note != null && note.getEditStatus() == 3) {
                screenCastController.setVisibility(View.GONE);
            } else {
                setupScreenCast();
                ClassCastScreenManager.getInstance().setCastTarget(noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);
                DialogHelper.addKeyboardListener(getActivity(), keyboardListener);
            }
        }
        return layout;
    }


    @Override
    public void onDestroy() {
        ClassCastScreenManager iScreenCastPlayback = ClassCastScreenManager.getInstance();
        // Resetting the cast target to 0 clears the value 1 set when the view was created.
        iScreenCastPlayback.setCastTarget(noteId, 0);
        iScreenCastPlayback.removePlaybackListener(playbackListener);
        // Listeners added in onActivityCreated and onResume are removed here, so the singletons
        // stop calling into a destroyed fragment.
        AttachmentUploader.getInstance(getContext()).removeListener(this);
        NoteUploadHelper.getInstance(getContext()).removeListener(this);
        VoiceHelper.getInstance().removeProgressListener(sendListener);
        VoiceHelper.getInstance().unregisterPlayCallback(audioListener);
        EventBus.getDefault().unregister(this);
        apiCache.destroy();
        attachmentManager.destroy();

        // The web view is destroyed and nulled so later callbacks that check for null skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // This receiver was added in onActivityCreated and is removed on view teardown, before
        // onDestroy.
        if (this.getActivity() instanceof ActivityCallback) {
            if (classChangeReceiver != null) {
                ((ActivityCallback) this.getActivity()).removeMessageReceiver(classChangeReceiver);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending work is cancelled and the callback cleared, so no result reaches the fragment
        // after it is detached.
        attachmentPresenter.cancel();
        NoteNotifier.getInstance().unregisterObserver(praiseListener);
        attachmentPresenter.setCallback((ReplyPresenter.ReplyCallback) null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(NotePraiseEvent event) {
        // Events can arrive after detach; in that case they are ignored.
        if (!isAdded()) {
            return;
        }
        List<PraiseUser> praiseUserList = event.getPraiseUsers();
        String noteCid = event.getNoteCid();
        int praise = event.getType();
        int praiseCount = event.getPraiseCount();
        // Type 2 events for this note replace the praise users and the praise count.
        if (praise == 2 && StringUtils2.isEqual(noteCid, noteInfo.getCid())) {
            noteInfo.setPraise_users(praiseUserList);
            noteInfo.setPraise_count(praiseCount);
            if (replyAdapter != null) {
                replyAdapter.setNoteInfo(noteInfo);
                replyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteDeletedEvent event) {
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }
        Note note = event.getNote();
        if (noteInfo != null) {
            // If this note was deleted elsewhere, the page closes.
            if (StringUtils2.isEqual(noteInfo.getCid(), note.getCid())) {
                activity.finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        apiCache.pause();
        attachmentManager.pause();
        // Visible video stops on pause and is not resumed automatically.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        apiCache.resume();
        updateDraftHint();
        // A reload on every resume happens only when the global auto-refresh flag is set.
        if (AppConfig.autoRefresh) {
            reloadNoteDetail();
        }
        attachmentManager.resume();
        ClassCastScreenManager.getInstance().addPlaybackListener(this, playbackListener);
        // While isAutoScroll is true, attachments are not fetched on resume.
        if (isAutoScroll) {
            return;
        }
        fetchAttachments();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sticky, so a read count posted before registration is still delivered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(NoteReadCountEvent event) {
        String cid = event.getNoteCid();
        int num = event.getReadCount();
        int praise = event.getType();
        // Only type 2 events with a positive count for this note are applied.
        if (!StringUtils2.isEmpty(cid) && num > 0 && praise == 2) {
            if (noteInfo != null && StringUtils2.isEqual(noteInfo.getCid(), cid)) {
                noteInfo.setReadPersonCount(num);
                // When note info is hidden, the header is re-rendered into the editor; otherwise
                // the detail list is refreshed.
                if (hideNoteInfo) {
                    if (noteInfo.getEditorData() != null) {
                        String headerInfo = buildNoteHeadInfo();
                        if (editorBridge != null && !StringUtils2.isEmpty(headerInfo)) {
                            editorBridge.setNoteHtml2(headerInfo);
                        }
                    }
                } else {
                    refreshDetailList(isReplyLoading);
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteRefreshEvent event) {
        // Only a resumed page reacts, and only to its own note.
        if (!isResumed())
            return;
        String cid = event.getNoteCid();
        if (noteInfo == null || !StringUtils2.isEqual(cid, noteInfo.getCid())) {
            return;
        }
        // Paging restarts, then the cast button visibility is recomputed from the stored edit
        // status.
        resetPaging();
        Note note = noteDataManager.findNote(noteId);
        if (note != null && note.getEditStatus() == 3) {
            screenCastController.setVisibility(View.GONE);
        } else {
            ClassCastScreenManager.getInstance().setCastTarget(noteId, 1);
            screenCastController.setVisibility(View.VISIBLE);
        }
    }

    public static void refreshDetailListOf(NoteDetailFragment fragment, boolean refresh) {
        fragment.refreshDetailList(refresh);
    }

    public static boolean setScrollToReply(NoteDetailFragment fragment, boolean value) {
        fragment.isEditing = value;
        return value;
    }

    public class ActionTaskCallback implements TaskCallback {

        public ActionTaskCallback() {
        }

        @Override
        public void onPreExecute() {
            // The page is locked while the task runs and unlocked afterwards, whatever the result.
            // Listeners hear the loading state both times.
            setLocked(NoteDetailFragment.this, true);
            NoteNotifier.getInstance().notifyLoadingChanged(isNoteLoading(NoteDetailFragment.this),
                    NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object object) {

        }

        @Override
        public void onPostExecute(Object object) {
            // Only result 1 clears the topic cache and announces the change.
            if (((TData) object).getResult() == 1) {
                TopicCacheManager.getInstance().clear();
                NoteNotifier.getInstance().notifyNoteChanged(getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this), false));
            }
            setLocked(NoteDetailFragment.this, false);
            NoteNotifier.getInstance().notifyLoadingChanged(isNoteLoading(NoteDetailFragment.this),
                    NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
        }
    }

    // 键盘弹出时隐藏投屏按钮
    public DialogHelper.KeyboardListener keyboardListener = new DialogHelper.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean visible, int keyboardHeight) {
            // The cast button is hidden while the keyboard shows and restored when it closes.
            // Returning false leaves the event unconsumed.
            if (visible) {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    public PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onIndexChanged(int index) {
            // The selected index changes before the cast button refreshes, so the button reflects
            // the new index.
            setSelectedIndex(NoteDetailFragment.this, index);
            refreshScreenCastButton(NoteDetailFragment.this);
        }
    };

    public class AdapterUpdateListener implements DataSourceHolder.DataChangeListener {
        @Override
        public void onUpdate() {
            if (getAdapter(NoteDetailFragment.this) != null) {
                getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }
}
