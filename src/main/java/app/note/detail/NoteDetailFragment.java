package app.note.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;

import app.core.bridge.message.ClassChangeReceiver;
import app.base.common.input.DialogHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;
import app.core.editor.reply.ReplyPresenter;
import app.core.media.playback.PlaybackListener;
import app.core.study.audio.AudioPlayCallback;
import app.core.study.audio.AudioProgressListener;
import app.core.study.base.BaseFragment2;
import app.mobile.main.common.AppConstants;
import app.chat.group.AttachmentCache;
import app.core.mobile.forward.ForwardHelper;
import app.core.study.group.attachment.AttachmentAdapter;
import app.core.study.group.image.ImagePicker;
import app.topic.editor.ImageStorage;
import app.attachment.forward.PraiseListener;
import app.core.study.note.data.NoteBookStore;
import app.core.study.note.data.NoteDbHelper;
import app.core.study.note.widget.CommentBar;
import app.core.study.player.audio.AudioPlayer;
import app.core.study.resource.DataSourceHolder;
import app.core.study.voice.NoteEventListener;
import app.core.study.voice.VoiceManager;
import app.ui.recycler.adapter.base.ItemClickListener;
import app.util.common.TextUtil;
import app.util.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 笔记详情页
 */
public class NoteDetailFragment extends BaseFragment2 implements NoteDetailAdapter.TopicReplyListener,
        EditorActionListener, ReplyPresenter.ReplyCallback, NoteEventListener, ItemClickListener.ItemClickCallback,
        NoteDetailRefreshLayout.RefreshListener, ImagePicker.ImagePickListener {

    /**
     * Refreshes the adapter whenever the attachment data source changes. Nothing happens before
     * the adapter exists.
     */
    public class DataObserver implements DataSourceHolder.DataChangeListener {
        @Override
        public void onUpdate() {
            if (NoteDetailFragment.getAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    public static final int REQUEST_CODE_PICK_IMAGE = 0xFF02;
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 0xFF03;//拍照 callback
    public static final int REQUEST_CODE_LOGIN = 0xFF04;
    public static final int REQUEST_CODE_EDIT = 0xFF66;
    public static final int REQUEST_CODE_PREVIEW = 0xFF06;
    public static final int REQUEST_CODE_REPLY = 1;
    public static final int REQUEST_CODE_EDIT_NOTE = 2;
    public static final int REQUEST_CODE_FORWARD = 6;
    public static final int REQUEST_CODE_ATTACHMENT = 13;
    public static final int REQUEST_CODE_VIDEO = 0xFF05;
    public static final int REQUEST_CODE_SELECT_CLASS = 14;
    public static final int REQUEST_CODE_SHARE = 12;
    public static final int REQUEST_CODE_TEACH_PLAN = 15;
    public static final int REQUEST_CODE_SELECT_IMAGE = 3;
    public static final int PAGE_SIZE = 20;
    public static final int IMAGE_LONG_SIDE = 1080;
    public static final int IMAGE_SHORT_SIDE = 720;
    public static final int REQUEST_CODE_SCAN = 0xFF23;
    public static final int REQUEST_CODE_CAPTURE = 0xFF01;
    public int selectedPosition;
    public NoteDetailWebView webView;
    public boolean loading;
    public NoteDetailRefreshLayout refreshLayout;
    public boolean hasNewReply;
    public CommentBar commentBar;
    public NoteReplyOrder replyOrder;//排序方式
    public PopupWindow popupWindow;
    public boolean fromNotification;
    public String shareUrl;
    public boolean editable;
    public NoteDetailHelper detailHelper;
    public TopicReply currentReply;
    public int keyboardHeight;
    public boolean replying;
    public String courseName;
    public boolean collected;
    public NoteDbHelper noteDataManager;
    public CToolbar toolbar;
    public NoteBookStore noteManager;
    public ActionView moreAction;
    public View bottomBar;
    public ActionView sortAction;
    public TextView commentCount;
    public int scrollDistance;
    public ActionView shareAction;
    public Button sendButton;
    public int inputMode;
    public AppCompatTextView titleView;
    public Button imageButton;
    public String noteTitle;
    public ImageView arrowView;
    public LessonPlan lessonPlan;
    public TextView hintView;
    public RelativeLayout lessonPlanLayout;
    public AttachmentAdapter attachmentAdapter;
    public TextView lessonPlanTitle;
    public String noteId;
    public ImageView backTopView;
    public View lessonPlanDivider;
    public String createrId;
    public String notebookName;
    public View emptyView;
    public String editorName;
    public NoteDetailMenu detailMenu;
    public TextView titleText;
    public DataSourceHolder attachmentManager;
    public View videoLayout;
    public TextView videoTitle;
    public Button retryButton;
    public int videoHeight;
    public FrameLayout videoContainer;
    public float startX;
    public float startY;
    public float lastX;
    public float lastY;
    public int headerHeight;
    public AttachmentVideoView videoView;
    public boolean hasVideoAttachment;
    public Activity activity;
    public Attachment videoAttachment;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteHeadInfo headInfo;
    public NoteInfo noteInfo;
    public View loadingView;
    public String cid;
    public ScreenCastController screenCastController;
    public View maskView;
    public String bookCid;
    public HtmlEditorBridge editorBridge;
    public Handler handler;
    public List<Parcelable> parcelables;
    public List<TopicReply> replies; //评论
    public ReplyPresenter attachmentPresenter;
    public View contentView;
    public AudioPlayer audioPlayer;
    public View footerView;
    public TextView footerText;
    public String classId;
    public View replyEmptyView;
    public String courseId;
    public RelativeLayout replyLayout;
    public String draftContent;
    public int replyCount;  //评论总数
    public String noteSyncUrl;
    public InputMethodManager inputMethodManager;
    public TeachPlanData teachPlanData;
    public TopicReply replyTarget; //当前回复的评论对象
    public int[] location;
    public String uuid;
    public AttachmentCache attachmentCache;
    public PowerfulRecyclerView recyclerView;
    public boolean cooperate;
    public int contentType;
    public NoteDetailAdapter detailAdapter;
    public int loadType;
    public NoteDetailHeaderView headerDetailView;
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    public boolean isHeaderShown = false;
    public LoaderCallback loaderCallback = new LoaderCallback();
    public boolean backPressed = false;
    public boolean isEditing = false;
    public boolean isReloading = false;
    public boolean reloadingReplies = false;
    public DataObserver adapterListener = new DataObserver();
    public boolean hasMorePages = false;
    public Intent resultIntent = new Intent();
    public boolean hasExported = false;
    public boolean commentEnabled = true;
    public int scrollState = 0;
    public boolean isHidden = false;
    public int currentPage = 1;
    public int totalPage = 1;
    public int nextPage = 1;
    public boolean isRecyclerOverlap = false;
    public boolean isPraising = false;
    public boolean isDeleted = false;
    public String pendingTag = null;
    public long lastClickTime = 0L;
    public int focusPositionValue = 0;
    public boolean editMode = true;
    public ArrayList<Long> videoTimePoints = new ArrayList<>();
    public DialogHelper.Callback dialogCallback = new DialogHelper.Callback() {
        @Override
        public boolean onScreenCastChanged(Activity activity, boolean status, int screenType) {
            // While screen casting is active the controller is hidden, and it is shown again when
            // casting stops. Returning false leaves the event to other handlers.
            if (status) {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar tb, View view) {
            if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getLeftAction()) {
                NoteDetailFragment.getHostActivity(NoteDetailFragment.this).onBackPressed();
            } else if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getRightAction()) {
                // The right toolbar action does something only for lesson-plan notes.
                if (NoteDetailFragment.getReplyOrder(NoteDetailFragment.this) == AppConstants.TYPE_LESSON_PLAN) {
                    NoteDetailFragment fragment = NoteDetailFragment.this;
                    NoteDetailFragment.onLessonPlanAction(fragment, NoteDetailFragment.getLessonPlanState(fragment));
                }
            } else if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getTitleView()
                    && NoteDetailFragment.getReplyOrder(NoteDetailFragment.this) != AppConstants.TYPE_LESSON_PLAN
                    && NoteDetailFragment.getReplyOrder(NoteDetailFragment.this) != AppConstants.TYPE_COURSE_NOTE
                    && NoteDetailFragment.getReplyOrder(NoteDetailFragment.this) != AppConstants.TYPE_CLASS_NOTE
                    && NoteDetailFragment.getReplyOrder(NoteDetailFragment.this) != AppConstants.TYPE_GROUP_NOTE) {
                NoteDetailFragment fragment = NoteDetailFragment.this;
                NoteDetailFragment.showTitleMenu(fragment, NoteDetailFragment.getTitleMenuAnchor(fragment),
                        NoteDetailFragment.getTitleMenuOffset(NoteDetailFragment.this));
            }
        }
    };
    public AudioPlayCallback audioListener = new AudioPlayCallback() {
        @Override
        public void onProgress(int status, Attachment attachment, boolean finish, int current, int total) {
            if (NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) == null) {
                return;
            }
            // When playback reaches the end, the position is reset to 0 and the total is sent in
            // whole seconds. For example, current = total = 65000 ms reports (0, 65).
            if (current == total) {
                NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                        .updateAudioProgress(attachment.getCid(), 0L, (long) (total / 1000));
            } else {
                // Progress is pushed to the editor only when the whole-second value changes.
                // Callbacks that arrive several times within one second cause a single update. For
                // example, 12300 and 12800 ms both give 12.
                int ct = current / 1000;
                if (ct != NoteDetailFragment.getLastPlayTime(NoteDetailFragment.this) / 1000) {
                    NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                            .updateAudioProgress(attachment.getCid(), (long) ct, (long) (total / 1000));
                }
            }
            // The raw millisecond position is stored after the comparison, so the next callback
            // compares against this one.
            NoteDetailFragment.setPlayTime(NoteDetailFragment.this, current);
            List<PlayVoiceAttachment> list = VoiceManager.getInstance().getPlayList();
            if (list == null || list.isEmpty()) {
                return;
            }
            Iterator<PlayVoiceAttachment> iterator = list.iterator();
            PlayVoiceAttachment obj;
            Attachment att;
            // Finds the play-list entry whose cid matches the playing attachment. If none matches,
            // the method returns without highlighting.
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                obj = iterator.next();
                att = obj.getAttachment();
            } while (!TextUtil.isEqual(att.getCid(), attachment.getCid()));
            List<Integer> times = obj.getTimes();
            if (times == null || times.isEmpty()) {
                return;
            }
            // Highlights the first time point equal to the current second. The index i is the
            // position of that point in the entry's time list, not a time value.
            for (int i = 0; i < times.size(); i++) {
                int time = times.get(i);
                if (time == current / 1000) {
                    NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).highlightTimePoint(att.getCid(), i);
                    return;
                }
            }
        }
    };
    public AudioProgressListener sendListener = new AudioProgressListener() {
        @Override
        public void onFinish() {
            NoteDetailFragment.refreshContent(NoteDetailFragment.this);
        }

        @Override
        public void onProgress(int current, int total) {
        }
    };
    public boolean videoPrepared = false;
    public boolean locked = true;
    public int replyIndex = -1;
    public PraiseListener praiseListener = new PraiseListener() {
        @Override
        public void onPraiseChanged(NoteInfo info, NotifyFrom from) {
            // Only notifications from NotifyFrom.TOPICLIST are applied, and only once a note is
            // loaded. The local praise state is toggled without any server response.
            if (from != NotifyFrom.TOPICLIST || NoteDetailFragment.getNote(NoteDetailFragment.this) == null) {
                return;
            }
            NoteInfo note = NoteDetailFragment.getNote(NoteDetailFragment.this);
            //是有点赞，取消赞
            if (note.getIsPraise() == 0) {
                note.setIsPraise(1);
                note.setPraise_count(note.getPraise_count() + 1);
                PraiseUser user = new PraiseUser();
                // The current user's uid is parsed as an int. A uid that is not numeric throws
                // NumberFormatException here.
                user.setUid(Integer.parseInt(AccountManager.getInstance().getUser().getUid()));
                user.setUname(AccountManager.getInstance().getUser().getName());
                List<PraiseUser> praiseUsers = note.getPraise_users();
                if (praiseUsers == null) {
                    praiseUsers = new ArrayList<>();
                    note.setPraise_users(praiseUsers);
                }
                // The new praiser is put at the front, so the latest praise is listed first.
                praiseUsers.add(0, user);
            } else {
                note.setIsPraise(0);
                note.setPraise_count(note.getPraise_count() - 1);
                List<PraiseUser> praiseUserList = note.getPraise_users();
                if (praiseUserList != null) {
                    for (int i = 0; i < praiseUserList.size(); i++) {
                        // Stored uids are ints while the account uid is a String, so the
                        // comparison is done on the string form. Only the first match is removed.
                        if (("" + praiseUserList.get(i).getUid())
                                .equals(AccountManager.getInstance().getUser().getUid())) {
                            praiseUserList.remove(i);
                            break;
                        }
                    }
                }
            }
            if (NoteDetailFragment.getAdapter(NoteDetailFragment.this) == null) {
                return;
            }
            NoteDetailFragment.getAdapter(NoteDetailFragment.this).setNoteInfo(note);
            NoteDetailFragment.getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
        }

        @Override
        public void onCooperateChanged(boolean lock, NotifyFrom from) {
            if (from == NotifyFrom.TOPICLIST) {
                NoteDetailFragment.setCooperate(NoteDetailFragment.this, lock);
            }
        }
    };
    public boolean loadingState = false;
    public ClassChangeReceiver classChangeReceiver = new ClassChangeReceiver() {
        @Override
        public void onReceive(Activity activity, int requestCode, Bundle bundle) {
            // Handles only request code 14720 with a non-null bundle. The "value" extra must be a
            // JSON string whose typeflag is CXWEB_DATA_CLASS_CHANGE. Any parse error is caught and
            // printed.
            if (requestCode != 14720 || bundle == null) {
                return;
            }
            try {
                String value = bundle.getString("value");
                if (TextUtil.isEmpty(value)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(value);
                if (TextUtil.isEqual("CXWEB_DATA_CLASS_CHANGE", jsonObject.optString("typeflag"))) {
                    String info = jsonObject.optString("info");
                    JSONObject infoObject = new JSONObject(info);
                    NoteDetailFragment.setLoadingState(NoteDetailFragment.this, true);
                    String classId = infoObject.optString("classId");
                    // The note is locked before the class is switched. It is unlocked again only
                    // if it is a draft.
                    NoteDetailFragment.setLocked(NoteDetailFragment.this, true);
                    if (!TextUtil.isEmpty(classId)) {
                        NoteDetailFragment.setClassId(NoteDetailFragment.this, classId);
                        // A new classId is stored before the editor is switched, and the switch
                        // uses the current courseId.
                        NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                                .switchCourse(NoteDetailFragment.getCourseId(NoteDetailFragment.this));
                    }
                    if (NoteDetailFragment.isDraft(NoteDetailFragment.this)) {
                        NoteDetailFragment.setDraft(NoteDetailFragment.this, true);
                        NoteDetailFragment.setLocked(NoteDetailFragment.this, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onChanged(int progress) {
            // A playback position change sets the page number and then reloads everything.
            NoteDetailFragment.setPageNumber(NoteDetailFragment.this, progress);
            NoteDetailFragment.reloadAll(NoteDetailFragment.this);
        }
    };
    public long lastPlaySecond = -1L;
    public AttachmentVideoView.PlayListener videoListener = new AttachmentVideoView.PlayListener() {
        @Override
        public void onComplete() {
            List<Attachment> attList = NoteDetailFragment.getNote(NoteDetailFragment.this).getAttachment();
            if (attList == null || attList.isEmpty()) {
                return;
            }
            // Walks the attachment list from the end toward the start and calls onAttachmentClick
            // for every attachment of type 51, not only the first one found.
            for (int i = attList.size(); i > 0; i--) {
                Attachment attachment = attList.get(i - 1);
                if (attachment.getAttachmentType() == 51) {
                    NoteDetailFragment.onAttachmentClick(NoteDetailFragment.this, attachment);
                }
            }
        }

        @Override
        public void onProgress(long position, long duration) {
            NoteDetailFragment fragment = NoteDetailFragment.this;
            // Works in whole seconds and returns early while the second has not changed, so time
            // points are checked at most once per second.
            long time = position / 1000L;
            if (fragment.lastPlaySecond == time) {
                return;
            }
            fragment.lastPlaySecond = time;
            if (NoteDetailFragment.getApiCache(fragment) == null
                    || NoteDetailFragment.getApiCache(NoteDetailFragment.this).isEmpty()) {
                return;
            }
            // Every cached time point equal to the current second is highlighted by its index, and
            // the loop does not stop at the first match.
            for (int i = 0; i < NoteDetailFragment.getApiCache(NoteDetailFragment.this).size(); i++) {
                NoteDetailFragment current = NoteDetailFragment.this;
                if (current.lastPlaySecond == ((Long) NoteDetailFragment.getApiCache(current).get(i)).longValue()
                        && NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) != null
                        && NoteDetailFragment.getVideoAttachment(NoteDetailFragment.this) != null) {
                    NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).highlightTimePoint(
                            NoteDetailFragment.getVideoAttachment(NoteDetailFragment.this).getCid(), i);
                }
            }
        }
    };

    public static NoteDetailWebView getWebView(NoteDetailFragment fragment) {
        return fragment.webView;
    }

    public static int getTopReplyCount(NoteDetailFragment fragment) {
        return fragment.getTopReplyCount();
    }

    private void shareNoteToChat() {
        if (noteInfo == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        // Forwards the loaded note as source type 9 and does nothing when no note is loaded.
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardHelper.createChatAttachment(activity, noteInfo));
        ForwardHelper.forward(activity, sourceData);
    }

    public static float getStartX(NoteDetailFragment fragment) {
        return fragment.startX;
    }

    public static void updateReplyViews(NoteDetailFragment fragment) {
        fragment.updateReplyViews();
    }

    private void showShareDialog() {
        if (noteInfo == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        // Opened state 0 and 2 each get a specific warning message. Any other state shows the
        // dialog with no message before sharing.
        if (noteInfo.getOpenedState() == 0) {
            builder.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            builder.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NoteDetailFragment.shareNote(NoteDetailFragment.this);
            }
        });
        builder.show();
    }

    public static float getStartY(NoteDetailFragment fragment) {
        return fragment.startY;
    }

    public static int getScrollDistance(NoteDetailFragment fragment) {
        return fragment.scrollDistance;
    }

    private void showCloseScreenCastDialog() {
        // Confirming sets screen casting to false. Cancel only dismisses the dialog.
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setMessage(getResources().getString(R.string.close_ppt))
                .setPositiveButton(getResources().getString(R.string.screen_cast_status),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NoteDetailFragment.setScreenCasting(NoteDetailFragment.this, false);
                            }
                        }).setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
        builder.show();
    }

    public static float getLastX(NoteDetailFragment fragment) {
        return fragment.lastX;
    }

    public static int getHeaderHeight(NoteDetailFragment fragment) {
        return fragment.headerHeight;
    }

    private void showTeachPlanTipsDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setMessage(getResources().getString(R.string.course_teacher_plan_tips));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons lock the note first. Cancel then leaves the page, and Go-to clears
                // the draft flag before opening the teaching plan.
                NoteDetailFragment.setLocked(NoteDetailFragment.this, true);
                NoteDetailFragment.this.getActivity().onBackPressed();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.common_go_to),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NoteDetailFragment.setLocked(NoteDetailFragment.this, true);
                        NoteDetailFragment.setDraft(NoteDetailFragment.this, false);
                        NoteDetailFragment.openTeachPlan(NoteDetailFragment.this);
                    }
                });
        builder.show();
    }

    public static CToolbar getToolbar(NoteDetailFragment fragment) {
        return fragment.toolbar;
    }

    public static Intent getResultIntent(NoteDetailFragment fragment) {
        return fragment.resultIntent;
    }

    private void sortReplies() {
        if (replies == null) {
            return;
        }
        // Pinned replies first; unpinned ones follow the selected time order
        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply reply, TopicReply other) {
                int top = reply.getTop();
                int otherTop = other.getTop();
                if (top == otherTop && reply.getTop() == 0) {
                    if (NoteDetailFragment.getOrderSetting(NoteDetailFragment.this).getOrders() == 0) {
                        return reply.getCreate_time() >= other.getCreate_time() ? 1 : -1;
                    }
                    return reply.getCreate_time() < other.getCreate_time() ? 1 : -1;
                }
                // This branch also covers two pinned replies with equal top values, and it always
                // returns 1 for them. Their relative order is therefore left to the sort.
                return reply.getTop() <= other.getTop() ? 1 : -1;
            }
        };
        Collections.sort(replies, comparator);
    }

    public static float getLastY(NoteDetailFragment fragment) {
        return fragment.lastY;
    }

    public static void loadNote(NoteDetailFragment fragment) {
        fragment.loadNote();
    }

    private void enableAdapterClick() {
        detailAdapter.setClickEnabled(true);
    }

    public static void refreshBottomBar(NoteDetailFragment fragment) {
        fragment.refreshBottomBar();
    }

    public static int getTotalPage(NoteDetailFragment fragment) {
        return fragment.totalPage;
    }

    /**
     * Flips the reply order between 0 and 1 and either reverses the loaded list in place or drops
     * it and reloads from page one. Click handling on the adapter and the sort action is turned
     * off at the start and turned back on before both exits.
     */
    private synchronized void toggleReplyOrder() {
        detailAdapter.setClickEnabled(false);
        sortAction.setEnabled(false);
        replyOrder.setOrders(replyOrder.getOrders() == 0 ? 1 : 0);
        detailAdapter.setReplyOrder(replyOrder.getOrders());
        // All replies already loaded: reversing the list is enough
        if (replies != null && !replies.isEmpty()
                && (replies.size() + getTopReplyCount() == replyCount || currentPage == totalPage)) {
            Collections.reverse(replies);
            detailAdapter.setClickEnabled(true);
            sortAction.setEnabled(true);
            updateSortAction();
            detailAdapter.notifyDataSetChanged();
            return;
        }
        // Reload path: the counters go back to a single first page, and reloadingReplies marks
        // that the next result replaces the list instead of appending to it. The list is cleared
        // before loadReplies() so old entries are not shown in the new order.
        replies.clear();
        replyCount = 0;
        currentPage = 1;
        totalPage = 1;
        nextPage = 1;
        reloadingReplies = true;
        detailAdapter.setClickEnabled(true);
        sortAction.setEnabled(true);
        loadReplies();
    }

    public static NoteInfo getNote(NoteDetailFragment fragment) {
        return fragment.noteInfo;
    }

    public static boolean isReloadingReplies(NoteDetailFragment fragment) {
        return fragment.reloadingReplies;
    }

    private void takePhoto() {
        if (replyTarget == null) {
            // Image count limits: up to 9 images for a new comment (no replyTarget) and up to 3
            // for a reply to a comment.
            if (selectedImages.size() >= 9) {
                ToastUtil.show(activity, "\u8bc4\u8bba\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u5f20\u56fe\u7247");
                return;
            }
        } else if (selectedImages.size() >= 3) {
            ToastUtil.show(activity, "\u56de\u590d\u8bc4\u8bba\u6700\u591a\u53ea\u80fd\u6dfb\u52a03\u5f20\u56fe\u7247");
            return;
        }
        // The file name comes from the current time in milliseconds, so each capture writes a new
        // file in the image directory. The directory is created when it is missing.
        String path = ImageStorage.getImageDir() + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The camera app receives a content Uri from the app's FileProvider instead of a file
        // path. The authority must match APPLICATION_ID + ".appFileProvider".
        Uri uriForFile = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider",
                file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", uriForFile);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    public static void hideSoftInput(NoteDetailFragment fragment) {
        fragment.hideSoftInput();
    }

    public static int decrementReplyCount(NoteDetailFragment fragment) {
        // Post-decrement: the count before the decrement is returned, and the field ends up one
        // lower.
        return fragment.replyCount--;
    }

    private void scrollToTop() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int lastVisiblePosition = 0;
            int firstVisiblePosition;
            // Only linear and staggered layout managers report positions. For any other manager,
            // the first position counts as 0 and nothing scrolls.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                lastVisiblePosition = manager.findLastVisibleItemPosition();
                firstVisiblePosition = manager.findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                firstVisiblePosition = manager.findFirstVisibleItemPositions(null)[0];
                lastVisiblePosition = manager.findLastVisibleItemPositions(null)[0];
            } else {
                firstVisiblePosition = 0;
            }
            // Already at the top: the back-to-top button is left as it is.
            if (firstVisiblePosition == 0) {
                return;
            }
            // Jump close to the top first so the smooth scroll stays short
            if (lastVisiblePosition > 10) {
                recyclerView.scrollToPosition(10);
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).smoothScrollToPosition(0);
                }
            }, 20L);
            backTopView.setVisibility(View.GONE);
        }
    }

    public static View getContentView(NoteDetailFragment fragment) {
        return fragment.contentView;
    }
}
