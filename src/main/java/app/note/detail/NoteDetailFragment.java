/*
 * Shows a note, a teaching plan or a lesson plan in an editor web view inside a RecyclerView list,
 * together with its praise, replies, uploads, video, voice and screen-cast controls. onAttach
 * builds the shared helpers, onCreateView reads the arguments into fields and builds the views
 * through initView, and onActivityCreated starts the first load: loadTeachPlan for a plan,
 * loadReplies when opened from a reply notice, and loadNote otherwise. Loader callbacks keyed by
 * id (1 note, 2 replies, 6 reply delete, 12 header, 13 reply praise, 15 note delete) and Observer
 * callbacks write into noteInfo, replies and the parcelables row list. refreshNote,
 * refreshDetailList and updateReplyList turn that state into rows for NoteDetailAdapter and into
 * content for HtmlEditorBridge. EventBus, NoteNotifier and the upload and voice helpers keep the
 * screen in step with other screens; they are registered in the lifecycle methods and removed in
 * onDetach, onDestroyView and onDestroy.
 */
package app.note.detail;

import adapter.base.ItemClickListener;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.attachment.forward.AttachmentForwarder;
import app.attachment.forward.NoteApi;
import app.attachment.forward.PraiseListener;
import app.attachment.upload.AttachmentUploadManager;
import app.base.AppConfig;
import app.base.BaseFragment2;
import app.base.common.input.DialogHelper;
import app.chat.group.AttachmentCache;
import app.chat.group.AttachmentUploader;
import app.chat.group.NoteUploadHelper;
import app.chat.live.LiveMessageEvent;
import app.client.base.ui.ActivityCallback;
import app.client.common.context.AppRuntime;
import app.common.app.ActivityLauncher;
import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.core.common.ui.StatusBarUtil;
import app.common.util.ActivityUtils;
import app.common.util.DensityUtils;
import app.common.util.HttpUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.bridge.message.ClassChangeReceiver;
import app.core.lib.net.ApiResponse;
import app.core.media.playback.PlaybackListener;
import app.core.mobile.forward.ForwardHelper;
import app.core.study.audio.AudioPlayCallback;
import app.core.study.audio.AudioProgressListener;
import app.core.study.group.image.ImagePicker;
import app.core.study.note.data.NoteBookStore;
import app.mobile.main.resource.flower.AudioPlayer;
import app.core.study.resource.DataSourceHolder;
import app.core.study.voice.VoiceManager;
import app.dao.NoteImageDao;
import app.listener.NoteEventListener;
import app.main.common.menu.ActionMenu;
import app.main.mobile.cache.NoteCache;
import app.main.screencast.callback.ScreenCastCallback;
import app.mobile.base.api.ActiveDataApi;
import app.mobile.core.data.observer.UpdateListener;
import app.mobile.core.note.NoteContentListener;
import app.mobile.core.note.js.NoteJsBridge;
import app.mobile.core.note.ppt.PptPlayer;
import app.mobile.core.web.page.WebPageFragment;
import app.mobile.main.common.AppConstants;
import app.mobile.main.note.NoteInfoLoader;
import app.mobile.main.note.event.NoteDeletedEvent;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.net.ApiUrls;
import app.note.NotebookManager;
import app.note.api.NoteDataApi;
import app.note.api.NoteRemoteApi;
import app.note.api.NoteSubmitService;
import app.note.db.NoteDbHelper;
import app.note.event.NoteEndingEvent;
import app.note.event.NoteInfoEvent;
import app.note.event.NoteRefreshEvent;
import app.note.repository.NoteRepository;
import app.note.sync.NoteSyncManager;
import app.note.upload.Base64FileWriter;
import app.note.upload.UrlOpener;
import app.note.upload.NoteCopier;
import app.note.widget.CommentBar;
import app.resource.update.OnUpdateListener;
import app.share.ui.ShareHelper;
import app.study.mobile.cloud.file.AttachmentDownloader;
import app.study.mobile.group.option.GroupOptionHelper;
import app.topic.PraiseTask;
import app.topic.TopicCacheManager;
import app.topic.TopicListRefresher;
import app.topic.attachment.AttachmentAdapter;
import app.topic.editor.ImageStorage;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.CommonUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.study.app.note.NoteNotifier;
import com.study.app.note.event.NotePraiseEvent;
import com.study.app.note.event.NoteReadCountEvent;
import common.core.callback.SubmitCallback;
import common.log.Logger;
import common.util.NetworkUtils2;
import editor.EditorEvent;
import editor.reply.ReplyPresenter;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import screencast.stats.ScreenCastReporter;
import util.task.DataRequestTask;

/**
 * 笔记详情页
 */
public class NoteDetailFragment extends BaseFragment2 implements NoteDetailAdapter.TopicReplyListener,
        EditorActionListener, ReplyPresenter.ReplyCallback, NoteEventListener, ItemClickListener.ItemClickCallback,
        NoteDetailRefreshLayout.RefreshListener, ImagePicker.ImagePickListener {

    /**
     * Change listener that onAttach hands to the DataSourceHolder, through the adapterListener
     * field. Each update redraws the whole reply list. An update that arrives before initView has
     * created the adapter does nothing, because the adapter is checked for null first.
     */
    public class DataObserver implements DataSourceHolder.DataChangeListener {
        @Override
        public void onUpdate() {
            if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    /**
     * Request codes and size constants. onActivityResult compares against literal numbers rather
     * than these names. 0xFF04 is the 65284 the note editors are started with, 0xFF06 is the 65286
     * of the plan editors, 0xFF05 is the 65285 reply branch, 0xFF01 is the 65281 of openLoginInfo,
     * and 0xFF23 is the 65315 of the image viewer. Renaming or renumbering a constant here
     * therefore changes nothing in onActivityResult, which still matches the literals.
     */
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
    /**
     * The reply page size. loadReplies passes the literal 20, and the offset helpers round to
     * multiples of 20. IMAGE_LONG_SIDE and IMAGE_SHORT_SIDE equal the literal 1080 that
     * loadNoteDetail and loadCooperateDraft pass and the 720 that loadReplies and showReplyInput
     * pass.
     */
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
    /**
     * orders is 0 or 1. toggleReplyOrder flips it, loadReplies sends it with each page request,
     * and a newly posted top-level reply is appended for 0 but put at the head of the list for 1.
     */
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
    /**
     * Raised by one for each top-level reply posted from this screen. toggleReplyOrder compares it
     * with the loaded replies plus the pinned ones to decide whether reversing the list is enough
     * or a reload is needed.
     */
    public int replyCount;  //评论总数
    public String noteSyncUrl;
    public InputMethodManager inputMethodManager;
    public TeachPlanData teachPlanData;
    /**
     * null means the next reply answers the note itself. When set, the new reply is filed under
     * the top-level reply that holds this one, either itself or among its sub-replies.
     */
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
    /**
     * Images picked for the reply being written. takePhoto refuses another photo once it holds 9
     * images for a comment on the note, or 3 when answering a reply.
     */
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
    /**
     * Reply paging state. currentPage is the last page that came back (setLoadedPage), totalPage
     * is read by toggleReplyOrder, and nextPage is only reset there. All three start at page 1.
     */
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
    public DialogHelper.KeyboardListener dialogCallback = new DialogHelper.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean status, int screenType) {
            if (status) {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    /**
     * Routes toolbar taps. The left action acts as back. The right action opens the editor only
     * for a lesson plan, because getLessonPlanState returns 1 only while lessonPlan is set. The
     * title opens the notebook list for every content type except lesson plans and course, class
     * or group notes.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar tb, View view) {
            if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getLeftAction()) {
                NoteDetailFragment.getHostActivity(NoteDetailFragment.this).onBackPressed();
            } else if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getRightAction()) {
                if (NoteDetailFragment.getContentType(NoteDetailFragment.this) == AppConstants.TYPE_LESSON_PLAN) {
                    NoteDetailFragment fragment = NoteDetailFragment.this;
                    NoteDetailFragment.onLessonPlanAction(fragment, NoteDetailFragment.getLessonPlanState(fragment));
                }
            } else if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getTitleView()
                    && NoteDetailFragment.getContentType(NoteDetailFragment.this) != AppConstants.TYPE_LESSON_PLAN
                    && NoteDetailFragment.getContentType(NoteDetailFragment.this) != AppConstants.TYPE_COURSE_NOTE
                    && NoteDetailFragment.getContentType(NoteDetailFragment.this) != AppConstants.TYPE_CLASS_NOTE
                    && NoteDetailFragment.getContentType(NoteDetailFragment.this) != AppConstants.TYPE_GROUP_NOTE) {
                NoteDetailFragment fragment = NoteDetailFragment.this;
                NoteDetailFragment.showTitleMenu(fragment, NoteDetailFragment.getTitleMenuAnchor(fragment),
                        NoteDetailFragment.getTitleMenuOffset(NoteDetailFragment.this));
            }
        }
    };
    /**
     * Receives voice playback progress in milliseconds, passes it to the editor page in whole
     * seconds, and highlights the voice mark that matches the current second.
     */
    public AudioPlayCallback audioListener = new AudioPlayCallback() {
        @Override
        public void onProgress(int status, Attachment attachment, boolean finish, int current, int total) {
            if (NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) == null) {
                return;
            }
            // At the end (current equals total) the editor gets position 0 together with the total
            // in whole seconds. A total of 65,400 ms is sent as 65.
            if (current == total) {
                NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                        .playProgress(attachment.getCid(), 0L, (long) (total / 1000));
            } else {
                // Progress is sent only when the whole second changes. With lastPlayTime 4,900 and
                // current 5,300, the seconds 4 and 5 differ, so 5 is sent. A following 5,800 gives
                // 5 against 5 and sends nothing.
                int ct = current / 1000;
                if (ct != NoteDetailFragment.getLastPlayTime(NoteDetailFragment.this) / 1000) {
                    NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                            .playProgress(attachment.getCid(), (long) ct, (long) (total / 1000));
                }
            }
            // Stored after the comparison, so the next callback compares against this report.
            NoteDetailFragment.setPlayTime(NoteDetailFragment.this, current);
            List<PlayVoiceAttachment> list = VoiceManager.getInstance().getPlayList();
            if (list == null || list.isEmpty()) {
                return;
            }
            Iterator<PlayVoiceAttachment> iterator = list.iterator();
            PlayVoiceAttachment obj;
            Attachment att;
            // Walks the shared play list until it finds an entry whose attachment has the same
            // cid. If none matches, the method returns, so only attachments in the play list get
            // mark highlighting.
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                obj = iterator.next();
                att = obj.getAttachment();
            } while (!StringUtils2.isEqual(att.getCid(), attachment.getCid()));
            List<Integer> times = obj.getTimes();
            if (times == null || times.isEmpty()) {
                return;
            }
            // Mark times are whole seconds, because they are compared with current / 1000. Only
            // the first mark equal to the current second is highlighted. With times [3, 5, 5] and
            // second 5, mark 1 is highlighted.
            for (int i = 0; i < times.size(); i++) {
                int time = times.get(i);
                if (time == current / 1000) {
                    NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).onMarktimeCur(att.getCid(), i);
                    return;
                }
            }
        }
    };
    /**
     * Registered as a play-state listener in onActivityCreated. onRefresh resyncs the editor's
     * voice animation through refreshContent and syncVoicePlayback. onActivityCreated also calls
     * it once directly, so a voice that is already playing when the screen opens is shown.
     */
    public AudioProgressListener sendListener = new AudioProgressListener() {
        @Override
        public void onRefresh() {
            NoteDetailFragment.refreshContent(NoteDetailFragment.this);
        }

        @Override
        public void onStateChanged(int audioType, int playState) {
        }
    };
    public boolean videoPrepared = false;
    public boolean locked = true;
    public int replyIndex = -1;
    /**
     * Mirrors a praise toggle made in a topic list (NotifyFrom.TOPICLIST) on this note. The local
     * flag flips, the count moves by one, and the signed-in user is either added at the head of
     * praise_users or removed from it. Notices from other sources, and notices that arrive before
     * the note has loaded, are ignored.
     */
    public PraiseListener praiseListener = new PraiseListener() {
        @Override
        public void onPraiseChanged(NoteInfo info, NotifyFrom from) {
            if (from != NotifyFrom.TOPICLIST || NoteDetailFragment.getNote(NoteDetailFragment.this) == null) {
                return;
            }
            NoteInfo note = NoteDetailFragment.getNote(NoteDetailFragment.this);
            //是有点赞，取消赞
            if (note.getIsPraise() == 0) {
                note.setIsPraise(1);
                note.setPraise_count(note.getPraise_count() + 1);
                PraiseUser user = new PraiseUser();
                user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                user.setUname(AccountManager.getInstance().getAccount().getName());
                List<PraiseUser> praiseUsers = note.getPraise_users();
                if (praiseUsers == null) {
                    praiseUsers = new ArrayList<>();
                    note.setPraise_users(praiseUsers);
                }
                praiseUsers.add(0, user);
            } else {
                note.setIsPraise(0);
                note.setPraise_count(note.getPraise_count() - 1);
                List<PraiseUser> praiseUserList = note.getPraise_users();
                if (praiseUserList != null) {
                    // Only the first entry whose uid equals the account uid is removed. Uids are
                    // compared as text, by prefixing the numeric uid with an empty string.
                    for (int i = 0; i < praiseUserList.size(); i++) {
                        if (("" + praiseUserList.get(i).getUid())
                                .equals(AccountManager.getInstance().getAccount().getUid())) {
                            praiseUserList.remove(i);
                            break;
                        }
                    }
                }
            }
            // The adapter is given the changed note only after the flags and counts are updated,
            // so the redraw shows the new state.
            if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) == null) {
                return;
            }
            NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).setNoteInfo(note);
            NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
        }

        @Override
        public void onCooperateChanged(boolean lock, NotifyFrom from) {
            // Only topic-list notices change the cooperate flag.
            if (from == NotifyFrom.TOPICLIST) {
                NoteDetailFragment.setCooperate(NoteDetailFragment.this, lock);
            }
        }
    };
    public boolean loadingState = false;
    /**
     * Handles a message that the host activity forwards. It is registered in onActivityCreated and
     * removed in onDestroyView. Only requestCode 14720 with a bundle whose "value" is JSON
     * carrying typeflag CXWEB_DATA_CLASS_CHANGE is handled. A new classId replaces the screen's
     * class and the course id is passed to the editor. locked is set, and cleared again while the
     * screen holds a draft.
     */
    public ClassChangeReceiver classChangeReceiver = new ClassChangeReceiver() {
        @Override
        public void onReceive(Activity activity, int requestCode, Bundle bundle) {
            if (requestCode != 14720 || bundle == null) {
                return;
            }
            try {
                String value = bundle.getString("value");
                if (StringUtils2.isEmpty(value)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(value);
                if (StringUtils2.isEqual("CXWEB_DATA_CLASS_CHANGE", jsonObject.optString("typeflag"))) {
                    String info = jsonObject.optString("info");
                    // The info field is itself a JSON string, so it is parsed a second time.
                    JSONObject infoObject = new JSONObject(info);
                    NoteDetailFragment.setLoadingState(NoteDetailFragment.this, true);
                    String classId = infoObject.optString("classId");
                    NoteDetailFragment.setLocked(NoteDetailFragment.this, true);
                    if (!StringUtils2.isEmpty(classId)) {
                        NoteDetailFragment.setClassId(NoteDetailFragment.this, classId);
                        NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                                .setCourseId(NoteDetailFragment.getCourseId(NoteDetailFragment.this));
                    }
                    // For a draft, locked is released again right after being set above.
                    if (NoteDetailFragment.this.isDraft()) {
                        NoteDetailFragment.setDraft(NoteDetailFragment.this, true);
                        NoteDetailFragment.setLocked(NoteDetailFragment.this, false);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON only prints the trace. Fields set before the failing step keep
                // their new values.
                e.printStackTrace();
            }
        }
    };
    /**
     * A screen-cast status change stores the reported value in currentPage and then reloads
     * through refreshAll. refreshAll itself sets currentPage back to 1 before the note is fetched
     * again.
     */
    public PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onStatusChanged(int progress) {
            NoteDetailFragment.setPageNumber(NoteDetailFragment.this, progress);
            NoteDetailFragment.reloadAll(NoteDetailFragment.this);
        }
    };
    /**
     * Starts at -1, so the first video progress report, at second 0, differs from it and is
     * handled.
     */
    public long lastPlaySecond = -1L;
    public AttachmentVideoView.PlayListener videoListener = new AttachmentVideoView.PlayListener() {
        @Override
        public void onComplete() {
            List<Attachment> attList = NoteDetailFragment.getNote(NoteDetailFragment.this).getAttachment();
            if (attList == null || attList.isEmpty()) {
                return;
            }
            // Walks the attachment list from the end toward the start and opens the video note
            // for every attachment of type 51, not only the first one found.
            for (int i = attList.size(); i > 0; i--) {
                Attachment attachment = attList.get(i - 1);
                if (attachment.getAttachmentType() == 51) {
                    NoteDetailFragment.openAttachment(NoteDetailFragment.this, attachment);
                }
            }
        }

        @Override
        public void onProgress(long position, long duration) {
            NoteDetailFragment fragment = NoteDetailFragment.this;
            // Video progress arrives in milliseconds and is handled only when the whole second
            // changes. 12,400 ms and 12,900 ms are both second 12, so the second report returns
            // here.
            long time = position / 1000L;
            if (fragment.lastPlaySecond == time) {
                return;
            }
            fragment.lastPlaySecond = time;
            if (NoteDetailFragment.getVideoTimePoints(fragment) == null
                    || NoteDetailFragment.getVideoTimePoints(NoteDetailFragment.this).isEmpty()) {
                return;
            }
            // Each stored time point equal to the current second highlights mark i for the video
            // attachment. With videoTimePoints [5, 12] and second 12, onMarktimeCur receives index
            // 1. Nothing happens before the editor bridge and the video attachment exist.
            for (int i = 0; i < NoteDetailFragment.getVideoTimePoints(NoteDetailFragment.this).size(); i++) {
                NoteDetailFragment current = NoteDetailFragment.this;
                if (current.lastPlaySecond == ((Long) NoteDetailFragment.getVideoTimePoints(current).get(i)).longValue()
                        && NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) != null
                        && NoteDetailFragment.getVideoAttachment(NoteDetailFragment.this) != null) {
                    NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).onMarktimeCur(
                            NoteDetailFragment.getVideoAttachment(NoteDetailFragment.this).getCid(), i);
                }
            }
        }
    };

    /**
     * Static accessors and setters like this one let the anonymous and inner classes in this file
     * reach fields and private methods through the fragment instance.
     */
    public static NoteDetailWebView getWebView(NoteDetailFragment fragment) {
        return fragment.webView;
    }

    public static int getTopReplyCount(NoteDetailFragment fragment) {
        return fragment.getTopReplyCount();
    }

    /**
     * Wraps the note as a chat attachment with source type 9 and hands it to ForwardHelper. Before
     * the note has loaded, nothing happens.
     */
    private void shareNoteToChat() {
        if (noteInfo == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardHelper.toAttachment(activity, noteInfo));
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
        // Opened states 0 and 2 each get their own message. onShareClick only calls this dialog
        // for those two states, and confirming shares the note anyway.
        if (noteInfo.getOpenedState() == 0) {
            builder.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            builder.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NoteDetailFragment.this.shareNoteToChat();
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

    /**
     * Asks before ending screen casting. The positive button sets this note's cast status to 0
     * through setScreenCasting and refreshes the cast button.
     */
    private void showCloseScreenCastDialog() {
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

    /**
     * Shown when the user leaves a teaching plan. Cancel locks the screen and goes back through
     * the activity's back press. The go-to button locks, clears the draft flag and opens the
     * teaching-plan web page.
     */
    private void showTeachPlanTipsDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setMessage(getResources().getString(R.string.course_teacher_plan_tips));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Sorts replies in place with the comparator below.
     */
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
                // Two unpinned replies are ordered by create time. Orders 0 puts the earlier reply
                // first; any other value puts the later one first.
                if (top == otherTop && reply.getTop() == 0) {
                    if (NoteDetailFragment.getOrderSetting(NoteDetailFragment.this).getOrders() == 0) {
                        return reply.getCreate_time() >= other.getCreate_time() ? 1 : -1;
                    }
                    return reply.getCreate_time() < other.getCreate_time() ? 1 : -1;
                }
                // Otherwise the reply with the larger top value comes first. Tops 2 and 0 compare
                // to -1, so the pinned reply leads.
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

    private synchronized void toggleReplyOrder() {
        // synchronized on the fragment. Reply clicks and the sort action stay disabled until the
        // new order is in place on either path below.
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
        // Only part of the replies is loaded, so the list is dropped and paging restarts at page 1
        // in the new order. reloadingReplies tells ReplyListLoaderCallbacks to clear the list
        // again when the page arrives.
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
            // With no reply target the comment may carry 9 images, and an answer to a reply may
            // carry 3. Each limit shows a toast and stops before the camera opens.
            if (selectedImages.size() >= 9) {
                ToastUtils.show(activity, "\u8bc4\u8bba\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u5f20\u56fe\u7247");
                return;
            }
        } else if (selectedImages.size() >= 3) {
            ToastUtils.show(activity, "\u56de\u590d\u8bc4\u8bba\u6700\u591a\u53ea\u80fd\u6dfb\u52a03\u5f20\u56fe\u7247");
            return;
        }
        // The photo file is named by the current millisecond under the image directory. The
        // directory is created on first use.
        String path = ImageStorage.getImageDir() + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The camera writes through the app's FileProvider authority, which is the application id
        // plus ".appFileProvider". The "output" extra is the standard capture output key, and the
        // result returns as REQUEST_CODE_IMAGE_CAPTURE.
        Uri uriForFile = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider",
                file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", uriForFile);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    public static void hideSoftInput(NoteDetailFragment fragment) {
        fragment.hideSoftInput();
    }

    /**
     * Post-decrement: returns the count as it was before it drops by one.
     */
    public static int decrementReplyCount(NoteDetailFragment fragment) {
        return fragment.replyCount--;
    }

    private void scrollToTop() {
        // Does nothing unless the list is visible and scrolled away from its first row.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int lastVisiblePosition = 0;
            int firstVisiblePosition;
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                lastVisiblePosition = manager.findLastVisibleItemPosition();
                firstVisiblePosition = manager.findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                // For a staggered grid, only the first span's positions are read.
                firstVisiblePosition = manager.findFirstVisibleItemPositions(null)[0];
                lastVisiblePosition = manager.findLastVisibleItemPositions(null)[0];
            } else {
                firstVisiblePosition = 0;
            }
            if (firstVisiblePosition == 0) {
                return;
            }
            // Jump close to the top first so the smooth scroll stays short
            if (lastVisiblePosition > 10) {
                recyclerView.scrollToPosition(10);
            }
            // The smooth scroll to row 0 is posted 20 ms later, after the jump to row 10.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).smoothScrollToPosition(0);
                }
            }, 20L);
            // The back-to-top button hides right away, not when the scroll ends.
            backTopView.setVisibility(View.GONE);
        }
    }

    public static View getContentView(NoteDetailFragment fragment) {
        return fragment.contentView;
    }

    /**
     * The adapter over parcelables, which holds the header, content, attachment and reply rows.
     * initView creates it, and detailAdapter points to the same object, so both names act on one
     * adapter.
     */
    public NoteDetailAdapter replyAdapter;

    public RelativeLayout bottomBar4;

    public Button btnSubmit;

    public Button replyButton;
    public Button praiseButton;
    public TextView replyInput;
    public ActionView leftAction;
    public ImageView coverView;
    public int mode;
    public String createrPuid;
    public TextView titleTip;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean hasImages = false;

    public AttachmentAdapter commentHelper;
    /**
     * currentPage3 is read only by the two offset helpers. orderIndex holds the reply total that
     * ReplyPositionLoaderCallbacks stores through setOrderIndex.
     */
    public int currentPage3;
    public int orderIndex;
    /**
     * Holds the "from" argument (see onCreateView). It is compared with
     * AppConstants.FROM_REPLY_NOTICE and FROM_COURSE, and getCurrentIndex returns it.
     */
    public int pageCount;
    public float contentScale;
    public int scrollPosition;
    public ClickHandler clickListener = new ClickHandler();
    public boolean isEditing2 = false;
    public View headerView;
    public AttachmentCache apiCache;

    /**
     * Redraws the whole reply list on each update, once the adapter exists.
     */
    public class AdapterUpdateListener implements DataSourceHolder.DataChangeListener {
        @Override
        public void onUpdate() {
            if (replyAdapter != null) {
                replyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the editor's voice animation in step with the shared VoiceHelper. In state 1 the
     * animation opens on the current attachment, and if pendingTag names another attachment, that
     * one's animation and mark highlight are closed first. Any other state closes both on the
     * current attachment and forgets pendingTag. Nothing happens while the fragment is not resumed
     * or no attachment is current.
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

        if (state == 1) {
            // Example: pendingTag "a" and current "b" in state 1. "a" loses its animation and
            // mark, "b" gets the animation, and pendingTag becomes "b".
            if (!StringUtils2.isEmpty(pendingTag) && !StringUtils2.isEqual(pendingTag, activeTag)) {
                if (editorBridge != null) {
                    editorBridge.closeVoiceAnimate(pendingTag);
                    editorBridge.cancelMarkTimeCur(pendingTag);
                }
            }
            if (editorBridge != null) {
                editorBridge.openVoiceAnimate(activeTag);
            }
            pendingTag = activeTag;
        } else {
            // In any state other than 1, both the animation and the mark highlight of the current
            // attachment are closed.
            if (editorBridge != null) {
                editorBridge.closeVoiceAnimate(activeTag);
                editorBridge.cancelMarkTimeCur(activeTag);
            }
            pendingTag = null;
        }
    }

    /**
     * 加载评论列表
     */
    private void loadReplies() {
        // No reply request is made when from equals FROM_RECYCLE_BIN.
        if (from == AppConstants.FROM_RECYCLE_BIN) {
            return;
        }
        // Loader 2 is destroyed first, because initLoader returns an existing loader with the same
        // id instead of building one for the new URL.
        loaderManager.destroyLoader(2);
        // Asks for page replyPage with 20 per page, the current order and the number 720.
        // ReplyListLoaderCallbacks keeps the page number it was built with.
        String url = ApiUrls.getReplyListUrl(getActivity(), cid, replyPage, 20, replyOrder.getOrders(), 720);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(2, bundle, new ReplyListLoaderCallbacks(replyPage));
    }

    private List<String> collectReplyPuids() {
        List<String> list = new ArrayList<>();
        if (replies == null) {
            return list;
        }

        for (TopicReply reply : replies) {
            // Creator puids of top-level replies only, as strings. An empty list comes back when
            // replies is null.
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
        // Removes replies and sub-replies from the row list. It walks backwards, so a removal does
        // not shift rows that have not been checked yet.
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
        // After the old reply rows go, the current replies are appended again. The header and
        // content rows stay, so only the reply part is rebuilt.
        addRepliesToList();
    }

    // replies are paged 20 at a time
    private int getPageStartOffset() {
        // Orders 0 counts from the start: position 45 gives (45 - 1) / 20 * 20 = 40. Integer
        // division drops the remainder, so the result is the start of the page holding that
        // position.
        if (replyOrder.getOrders() == 0) {
            if (currentPage3 - 1 <= 0) {
                return 0;
            }
            return (currentPage3 - 1) / 20 * 20;
        }

        // The other order counts back from the end of orderIndex replies. With orderIndex 50 and
        // position 12, (50 - 12 + 1) / 20 * 20 = 20. A position past the total gives 0.
        if (currentPage3 + 1 > orderIndex) {
            return 0;
        }
        return (orderIndex - currentPage3 + 1) / 20 * 20;
    }

    private int getPrevPageOffset() {
        // The ascending form, whatever the order: 1 or less gives 0, and 21 gives 20.
        if (currentPage3 - 1 <= 0) {
            return 0;
        }
        return (currentPage3 - 1) / 20 * 20;
    }

    private int countReplies() {
        // Counts top-level replies plus their sub-replies. Two replies, one of which has three
        // sub-replies, give 5. This equals the number of reply rows that addRepliesToList adds.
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

        // Appends each reply followed by its sub-replies after the rows already in parcelables.
        // Callers clear the list or remove the old reply rows before calling this.
        parcelables.addAll(list);
    }

    private void loadNote() {
        // A teaching plan is not loaded as a note, so the method returns at once.
        if (teachPlanData != null) {
            return;
        }
        // A local copy of the note, if any, is written back through updateNote before the request.
        Note note = noteDataManager.getNote(noteId);
        if (note != null) {
            noteDataManager.updateNote(note);
        }

        // While isReloading is set, or when there is no network, the screen posts NoteDeletedEvent
        // and closes instead of loading.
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
        loaderManager.destroyLoader(1);

        // 构建url
        String url = ApiUrls.getNoteDetailUrl(getActivity(), noteId);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        // The error view hides, and the loading view shows unless isHeaderShown. contentView and
        // headerView are the empty view and the loading view (see initView).
        contentView.setVisibility(View.GONE);
        if (!isHeaderShown) {
            headerView.setVisibility(View.VISIBLE);
        }

        // NoteInfoLoaderCallbacks handles the answer for loader 1.
        loaderManager.initLoader(1, bundle, new NoteInfoLoaderCallbacks());
    }

    private void deleteNote() {
        if (noteInfo == null) {
            return;
        }

        // Deletes the note on the server. Result 1 returns RESULT_OK with noteCid to the caller
        // and closes the screen. Any other result shows the server's message or a default toast.
        // The observer first sees a loading state, which it skips.
        NoteRemoteApi.deleteNote(activity, noteInfo.getCid(), false, new Observer<ApiResponse<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                if (response.isLoading()) {
                    return;
                }
                if (response.isSuccess()) {
                    TData<String> result = response.data;
                    if (result.getResult() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("noteCid", getNote(NoteDetailFragment.this).getCid());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        String msg = result.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "删除失败,请稍后重试";
                        }
                        ToastUtils.show(activity, msg);
                    }
                } else if (response.isError()) {
                    ToastUtils.show(activity, "删除失败,请稍后重试");
                }
            }
        });
    }

    private void loadNoteDetail() {
        // Fetches the note through NoteRemoteApi instead of a loader. refreshAll uses it for a
        // pull refresh, and onResume uses it when AppConfig.autoRefresh is set. The loading view
        // shows while the request runs, unless isHeaderShown.
        NoteRemoteApi.fetchNoteDetail(activity, 1080, noteId, new Observer<ApiResponse<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<NoteInfo>> response) {
                if (response.isLoading()) {
                    if (!isHeaderShown) {
                        getHeaderView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (response.isSuccess()) {
                    // A pull refresh ends on both success and error, before the result is read.
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                    TData<NoteInfo> result = response.data;
                    // Result 1 with data replaces noteInfo and redraws everything through
                    // refreshNote(true). Any other result hides the loading view, shows the error
                    // view and shows a toast.
                    if (result.getResult() == 1 && result.getData() != null) {
                        contentView.setVisibility(View.GONE);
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
                } else if (response.isError()) {
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                    getHeaderView(NoteDetailFragment.this).setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    ToastUtils.show(activity, "还原失败,请稍后重试");
                }
            }
        });
    }

    public boolean isFirstLoad = true;

    private String buildNoteHeadInfo() {
        // Builds the header JSON the editor shows above the content. It uses the teaching plan,
        // the lesson plan or the note, in that order of priority. headInfo is replaced on each
        // call. hasDelete and hasEdit follow the 0 = allowed, 1 = not allowed convention seen in
        // the note branch below.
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

                // For teach plans, the server flags are 1 where allowed, the head's 0: delete == 1
                // maps to hasDelete 0, and update == 0 maps to hasEdit 1.
                if (operation.getDelete() == 1) {
                    headInfo.setHasDelete(0);
                } else {
                    headInfo.setHasDelete(1);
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

                // Lesson plans show a read count of "0" and opened state 3, with times from the
                // plan.
                headInfo.setPuid("" + lessonPlan.getCreateUid());
                headInfo.setCid("" + lessonPlan.getId());
                headInfo.setContent("");
                headInfo.setCreateName(lessonPlan.getCreateName());
                headInfo.setCreateTime(formatTime(lessonPlan.getCreateTime()));
                headInfo.setReadCount("0");
                headInfo.setUpdateText("");
                headInfo.setOpenedState(3);
                headInfo.setUpdateTime(formatTime(lessonPlan.getUpdateTime()));

                // Deletion stays off for lesson plans. Only the plan's creator, matched by puid,
                // gets hasEdit 0.
                headInfo.setHasDelete(1);
                if (StringUtils2.isEqual("" + lessonPlan.getCreateUid(), AccountManager.getInstance().getAccount().getPuid())) {
                    headInfo.setHasEdit(0);
                } else {
                    headInfo.setHasEdit(1);
                }
                headInfo.setHasReader(1);
            }
        } else {
            // For a note, the header takes the creator, create time and read count from noteInfo.
            headInfo.setPuid(noteInfo.getCreaterPuid());
            headInfo.setCid(noteInfo.getCid());
            headInfo.setContent("");
            headInfo.setCreateName(noteInfo.getCreaterName());
            headInfo.setCreateTime(formatTime(noteInfo.getCreateTime()));
            headInfo.setReadCount(noteInfo.getReadPersonCount() + "");
            headInfo.setUpdateText("");


            // The user counts as author by puid or by uid. With a local copy not in edit status 2
            // the author may edit and delete. Edit status 2, or no local copy, turns both off.
            if (StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                    || StringUtils2.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getUserId())) {
                Note note = noteDataManager.getNote(noteInfo.getCid());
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
                        noteBook = noteManager.getNoteBook(note.getNotebookCid());
                    }
                    // A local notebook with operable 0 turns both actions off again, even for the
                    // author.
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
            // The server's delete grant is applied after the local checks, so it can turn deletion
            // back on for anyone.
            if (userAuth != null) {
                OperationAuth operationAuth = userAuth.getOperationAuth();
                if (operationAuth != null && operationAuth.getDelete() == 1) {
                    headInfo.setHasDelete(0);
                }
            }

            // Read-only content overrides everything above, including the server's delete grant.
            if (contentType == AppConstants.TYPE_READ_ONLY) {
                headInfo.setHasDelete(1);
                headInfo.setHasEdit(1);
                headInfo.setHasReader(1);
            }

            headInfo.setOpenedState(noteInfo.getOpenedState());
            headInfo.setUpdateTime(formatTime(noteInfo.getUpdateTime()));
        }
        // If serialization fails, info stays as it was initialized, and callers skip empty
        // results.
        try {
            info = JsonParser.getInstance().toJson(headInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public boolean isLoadingMore2 = false;
    public boolean isReplyLoading = false;

    private void loadEditStatus() {
        // Asks the server whether the user may edit now. On result 1 the header is rebuilt with
        // hasEdit 0 and pushed to the editor.
        NoteDataApi.fetchEditStatus(activity, noteInfo.getCid(), null, AccountManager.getInstance().getAccount().getPuid(), new Observer<ApiResponse<TData<HashMap<String, Integer>>>>() {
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
                                    editorBridge.setNoteHtml(noteInfo);
                                }
                            }

                            // The draft header shows for a cooperative note (category 1) that has
                            // a draft cid, and hides otherwise.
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
        // Exports the note as a "word" file to the cloud disk and then opens the cloud disk with
        // that file. Nothing is touched once the activity is destroyed.
        NoteSubmitService.exportCloudDiskFile(activity, noteInfo.getCid(), "word", "1", new Observer<ApiResponse<TData<CloudDiskFile1>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<CloudDiskFile1>> response) {
                if (ImageLoader2.isDestroyed(activity)) {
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
                                String currentPuid = AccountManager.getInstance().getAccount().getPuid();
                                // When the exported file belongs to the signed-in user, its puid
                                // is cleared before the file is handed on.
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
                } else if (response.isError()) {
                    getHeaderView(NoteDetailFragment.this).setVisibility(View.GONE);
                    ToastUtils.show(activity, "导出失败");
                }
            }
        });
    }

    private void collectCourseAttachmentIds() {
        if (contentType != AppConstants.TYPE_COURSE_NOTE
                && contentType != AppConstants.TYPE_COURSE_PLAN) {
            return;
        }
        if (editorBridge != null) {
            // For course notes and course plans only, the editor is asked for all attachments, and
            // their ids are joined for updateCourseIds.
            editorBridge.getAllAnnex(new EditorEvent() {
                @Override
                public void onValue(String json) {
                    if (!StringUtils2.isEmpty(json)) {
                        try {
                            // The editor's value is wrapped in brackets so it parses as a JSON
                            // array.
                            List attachments = Attachment.getAttachmentsFromJson("[" + json + "]");
                            if (attachments != null && !attachments.isEmpty()) {
                                final StringBuilder courseIds = new StringBuilder();
                                for (Attachment attachment : (List<Attachment>) attachments) {
                                    // Only type-15 attachments whose chat course has atype 41
                                    // count. Each adds "id," so ids 12 and 34 give "12,34," with
                                    // the trailing comma kept.
                                    if (attachment.getAttachmentType() == 15) {
                                        AttChatCourse chatCourse = attachment.getAtt_chat_course();
                                        if (chatCourse != null && chatCourse.getAtype() == 41) {
                                            courseIds.append("" + chatCourse.getAid());
                                            courseIds.append(",");
                                        }
                                    }
                                }
                                // The result is posted through the handler so it is stored on the
                                // thread the handler was created on.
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

    private void updateTitle() {
        if (contentType == AppConstants.TYPE_MY_NOTE
                && contentType != AppConstants.TYPE_SHARED_NOTEBOOK
                && contentType != AppConstants.TYPE_NOTEBOOK) {
            return;
        }
        // The notebook name becomes the toolbar title in the colour 0xFF0099FF. updateBookTitle
        // may then replace it with the local notebook's name for the author.
        if (!StringUtils2.isEmpty(notebookName)) {
            titleView.setTextColor(0xFF0099FF);
            titleView.setText(notebookName);
            updateBookTitle(bookCid, createrId, createrPuid);

            // Read-only content gets the dark colour 0xFF333333 instead.
            if (contentType == AppConstants.TYPE_READ_ONLY) {
                titleView.setTextColor(0xFF333333);
            }
        }
    }

    public int nextOffset = 0;

    public boolean isAutoScroll = true;
    public int displayIndex = 0;
    public NoteDetailDelegate detailDelegate;
    public boolean isCommentOpen;
    public boolean isLoadingMore;
    public NoteDbHelper noteDbHelper;
    public ActionView actionView;
    public TextView commentCountView;
    public TextView screenCastView;
    public ImageView headerImage;
    public NoteDetailViewHelper viewHelper;
    public Button submitButton;
	public int scrollOffset = 0;
    public View bottomView;
    public ReplyPresenter replyPresenter;
    public View reloadView;
    public TextView tipView;
    public RelativeLayout bottomLayout;
    public String knowledgeId;
    public String teachPlanId;
    public int[] toolIds;
    public ShareHelper shareHelper;
    public int from;
    public NoteDetailHeaderView headerLayout;
    public NoteDetailCallbacks noteDetailCallbacks = new NoteDetailCallbacks();
    public boolean isRefreshing = false;
    public boolean isRefreshingReplies = false;
    public int lastPage = 1;
    public int replyPage = 1;
    public boolean isReplyPanelShown = false;
    public boolean isKeyboardShown = false;
    public ArrayList<Long> praisedUserIds = new ArrayList<>();
    public int screenCastStatus = -1;
    public boolean isFullScreen = false;

    /**
     * Redraws the whole reply list on each update, once the adapter exists.
     */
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
            // On result 1 the topic cache is cleared, and other screens hear of the change through
            // NoteNotifier and a NoteEndingEvent.
            if (((TData) result).getResult() == 1) {
                TopicCacheManager.getInstance().clear();
                NoteNotifier.getInstance().notifyNoteChanged(getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this), false));
            }
            // isPraising drops whatever the result, so the praise button works again.
            setPraising(NoteDetailFragment.this, false);
            NoteNotifier.getInstance().notifyLoadingChanged(isPraising(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNote(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            // Set before the request runs. praiseNote ignores taps while it is true.
            setPraising(NoteDetailFragment.this, true);
            NoteNotifier.getInstance().notifyLoadingChanged(isPraising(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    getNote(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object progress) {}
    }

    private void loadNoteHeader() {
        // Reloads the header through loader 12 and NoteHeaderCallbacks. The reload view hides and
        // the loading view shows until the loader answers.
        loaderManager.destroyLoader(12);
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        Note note = noteInfo;
        // Before a note exists, the cid argument is used in place of the note's cid.
        String noteCid = note == null ? cid : note.getCid();
        String url = ApiUrls.getNoteHeaderUrl(AccountManager.getInstance().getAccount().getPuid(), contentType, "", noteCid);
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
        // Guests load nothing.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String url = ApiUrls.getTeachPlanUrl(courseId, teachPlanId);
        reloadView.setVisibility(View.GONE);
        // The loading view shows only for a first load, not during a pull refresh.
        if (!isRefreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // DataRequestTask runs on the thread pool. Its callback first checks that the host
        // activity is still valid before touching any view.
        new DataRequestTask<>(activity, url, TeachPlanData.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isInvalid(getHostActivity(NoteDetailFragment.this))) {
                    return;
                }
                if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                }
                // The adapter's refresh state ends before the null check, so it also ends when no
                // result came.
                getReplyAdapter(NoteDetailFragment.this).onRefreshComplete();
                if (result == null) {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                    return;
                }
                TData data = (TData) result;
                // Result 1 stores the plan and draws it through showTeachPlan, which calls
                // refreshNote(false). Otherwise the reload view and a toast appear, and
                // teachPlanPending is cleared.
                if (data.getResult() == 1) {
                    setTeachPlanData(NoteDetailFragment.this, (TeachPlanData) data.getData());
                    showTeachPlan(NoteDetailFragment.this, false);
                } else {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                    getReloadView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    String errorMsg = data.getErrorMsg();
                    String message = StringUtils2.isEmpty(errorMsg) ? "\u6559\u6848\u52a0\u8f7d\u5931\u8d25\u4e86" : errorMsg;
                    ToastUtils.show(getHostActivity(NoteDetailFragment.this), message);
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
        // Restores the note from the recycle bin on the server.
        NoteRepository.restoreNote(activity, note.getCid(), new Observer<ApiResponse<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                // While loading, the loading view shows. Result 1 refreshes the note and notebook
                // managers and returns the cid with result -1, which is RESULT_OK, before closing.
                // Other results and errors show a toast.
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
                        getHostActivity(NoteDetailFragment.this).setResult(-1, intent);
                        getHostActivity(NoteDetailFragment.this).finish();
                    } else {
                        String errorMsg = data.getErrorMsg();
                        String message = TextUtils.isEmpty(errorMsg)
                                ? "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5" : errorMsg;
                        ToastUtils.show(getHostActivity(NoteDetailFragment.this), message);
                    }
                } else if (response.isError()) {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                    ToastUtils.show(getHostActivity(NoteDetailFragment.this), "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    /**
     * The arguments are read in onCreateView. At least one of noteId, uuid or teachPlanId must be
     * set, or the screen goes back.
     */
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
        // The literal 2 is passed to ClassTaskActivity together with the user's puid, the course
        // and the class.
        ClassTaskActivity.start(getContext(), AccountManager.getInstance().getAccount().getPuid(), courseId, classId, 2);
    }

    public static void openReplyEditor(NoteDetailFragment fragment) {
        fragment.openReplyEditor();
    }

    public static String getClassId(NoteDetailFragment fragment) {
        return fragment.classId;
    }

    private void openTeachPlanWeb() {
        WebViewerParams params = new WebViewerParams();
        // The class's plan page is opened when classId is set, and the course's page otherwise.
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
        // Taps while a praise request runs are ignored. isPraising is set by
        // PraiseCallback.onPreExecute.
        if (!isPraising) {
            NoteInfo note = noteInfo;
            if (note != null) {
                // The URL is chosen before the flag flips, so the request matches the state the
                // user tapped on.
                String url = note.getIsPraise() == 0 ? ApiUrls.getPraiseUrl(getActivity(), cid) : ApiUrls.getCancelPraiseUrl(getActivity(), cid);
                if (noteInfo.getIsPraise() == 0) {
                    noteInfo.setIsPraise(1);
                    NoteInfo current = noteInfo;
                    current.setPraise_count(current.getPraise_count() + 1);
                    PraiseUser user = new PraiseUser();
                    user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                    user.setUname(AccountManager.getInstance().getAccount().getName());
                    List<PraiseUser> praise_users = noteInfo.getPraise_users();
                    if (praise_users == null) {
                        praise_users = new ArrayList<>();
                        noteInfo.setPraise_users(praise_users);
                    }
                    praise_users.add(0, user);
                } else {
                    noteInfo.setIsPraise(0);
                    // A count of 0 is not taken below zero. In that case the user's entry also
                    // stays in praise_users.
                    if (noteInfo.getPraise_count() > 0) {
                        NoteInfo current = noteInfo;
                        current.setPraise_count(current.getPraise_count() - 1);
                        List<PraiseUser> praise_users = noteInfo.getPraise_users();
                        if (praise_users != null) {
                            for (int index = 0; index < praise_users.size(); index++) {
                                if (("" + praise_users.get(index).getUid())
                                        .equals(AccountManager.getInstance().getAccount().getUid())) {
                                    praise_users.remove(index);
                                    break;
                                }
                            }
                        }
                    }
                }
                updatePraiseCount(noteInfo.getPraise_count());
                // With no praisers left and no replies, the adapter's like row is hidden.
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    List<TopicReply> replyList = this.replies;
                    if (replyList == null || replyList.isEmpty()) {
                        this.replyAdapter.updateLikeCount(View.GONE);
                    }
                }
                // The button's drawable follows the new flag.
                if (noteInfo.getIsPraise() == 0) {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                            .getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
                } else {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                            .getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
                }
                NoteDetailAdapter adapter = this.replyAdapter;
                if (adapter != null) {
                    adapter.setNoteInfo(noteInfo);
                    this.replyAdapter.notifyDataSetChanged();
                }
                // The request is sent after the screen has been updated. PraiseCallback reports
                // the outcome to other screens.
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
     * Restarts from scratch: paging goes back to page 1, replies are cleared, and the note reloads
     * through loadNoteDetail. isRefreshing makes needsReload true for the loader callbacks until
     * the refresh ends.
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
        // The status is read before the finishing check, so screenCastStatus stays current even
        // when the views are not updated.
        screenCastStatus = ClassCastScreenManager.getInstance().getStatus();
        if (isFinishing()) {
            return;
        }
        // Status 1 shows the close label, icon and colour. Any other status shows the open ones.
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
        // Taps on the action view open the menu built by onViewClicked. Before the note has
        // loaded, the view is left as it is.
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
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (noteInfo.getCreaterId().equals(uid)) {
            ToastUtils.show(activity, com.elnoren.mobile.R.string.note_reward_toast);
            return;
        }
        // The reward page opens in the web viewer with a POST body.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRewardUrl());
        params.setTitle(getString(com.elnoren.mobile.R.string.common_reward));
        RedPaperParam param = new RedPaperParam();
        // The red-paper parameters (stype "4", the note cid, title and chat attachment) are sent
        // as URL-encoded JSON in res.
        param.setStype("4");
        param.setSid(noteInfo.getCid());
        param.setName(noteInfo.getNoteTitle(activity));
        param.setAttachment(ForwardHelper.toAttachment(activity, noteInfo));
        String json = "";
        try {
            json = JsonParser.getInstance().toJson(param);
        } catch (Exception e) {}
        String encoded = URLEncoder.encode(json);
        // Category 9, the note cid as sid and the creator as inUid complete the body, followed by
        // res.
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
        // The course name gets a bracketed tag of 4 characters in front. indexOf finds the tag at
        // 0, so the span covers exactly those 4 characters.
        String title = "[\u6559\u6848] " + lessonPlan.getCourseName();
        int indexOf = title.indexOf("[\u6559\u6848]");
        // -16737793 is the ARGB int 0xFF0099FF, and -13421773 in the span is 0xFF333333.
        titleView.setTextColor(-16737793);
        if (indexOf >= 0) {
            SpannableString string = new SpannableString(title);
            // The span only recolours the tag; its click does nothing. Flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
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
            // Wires the cast controller's options to ScreenCastReporter and to this note's cast
            // status.
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OnOptionListener() {
                @Override
                public void onCloseOptionShown(int type) {
                    // Showing an option of type 2 reports state 1 for close or 2 for open. Any
                    // other type reports 0.
                    if (type == 2) {
                        ScreenCastReporter.getInstance().setState(1);
                    } else {
                        ScreenCastReporter.getInstance().setState(0);
                    }
                }

                @Override
                public void onCloseClick(int type) {
                    // A click resets the reported state to 0 and sets this note's status to 0 for
                    // close or 1 for open, with the clicked type.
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
                    // Exit sets status -1 with type 2. Exceptions while wiring are only printed.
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
            // Only the last type-51 attachment in the list is used. hasVideoAttachment makes
            // openNoteEditor choose the video editor.
            for (int size = attachment.size(); size > 0; size--) {
                Attachment item = attachment.get(size - 1);
                if (item.getAttachmentType() == 51) {
                    videoAttachment = item;
                    // The video view shows at once, and the download and play through loadVideo
                    // start 200 ms later.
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
        // Cache and history are cleared each time, since resetWebView calls this again on every
        // bind.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the editor page that HtmlEditorBridge drives.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        // File URLs may not read other files, while plain file access stays on.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        // Mixed content mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, set on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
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
        if (!StringUtils2.isEqual(note.getCreaterId(), AccountManager.getInstance().getAccount().getUid())
                && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            showShareDialog();
        } else {
            shareNoteToChat();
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
        // Confirming runs deleteNote; cancel only closes the dialog.
        new AlertDialogBuilder(getActivity()).setMessage(message).setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteNote(NoteDetailFragment.this);
            }
        }).show();
    }
    public boolean hasChanged;
    public int targetReplyId;
    public NoteDetailPresenter childFragment;
    public TextView subtitleView;
    public int headerOffset;
    public View draftHeader;
    public String sourceNoteId;
    public View rootLayout;
    public int[] listTools;
    public String extraInfo;
    public int lastPosition = -1;
    public boolean replyLocated = false;
    public boolean loadFinished = false;
    public int currentPage2 = 1;
    public boolean hideNoteInfo = false;
    public boolean isAttached = false;
    public boolean isFirstLoad2 = true;
    public int selectedIndex = -1;

    public void updateReplyList() {
        // Redraws the reply part: footer state, reply media, a one-time jump to the noticed reply,
        // expansion and order. currentPage >= lastPage means every page of replies has come.
        if (replyAdapter != null && noteInfo != null) {
            updateReplyHeader();
            if (currentPage >= lastPage) {
                // With no replies, the footer and its loading state hide.
                if (replies.size() == 0) {
                    commentBar.setFooterText("");
                    commentBar.setLoadingVisible(false);
                    replyAdapter.setFooterShown(false);
                } else {
                    commentBar.setFooterText(getString(R.string.topiclist_code_thatall));
                    boolean footerShown = commentBar.isFooterShown();
                    replyAdapter.setFooterShown(footerShown);
                    // 200 ms later, once layout has settled, the "that's all" footer shows only
                    // when the list cannot scroll either way, meaning everything fits on the
                    // screen.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                    && !getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                getReplyAdapter(NoteDetailFragment.this).setFooterShown(true);
                            } else {
                                getReplyAdapter(NoteDetailFragment.this).setFooterShown(false);
                            }
                        }
                    }, 200L);
                }
            } else {
                // More pages remain, so the adapter shows its loading-more row.
                replyAdapter.showLoadingMore();
            }
            initMediaLoader();
            // 定位到指定评论，只定位一次
            if (pageCount == AppConstants.FROM_REPLY_NOTICE && targetReplyId != 0 && replies.size() > 0 && !replyLocated) {
                replyLocated = true;
                // The position found is scrolled to 500 ms later, one row further down. When no
                // reply matches, a toast is shown.
                int position = findReplyPosition(parcelables);
                if (position >= 0) {
                    if (recyclerView.getAdapter() != null && position < replyAdapter.getItemCount()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getRecyclerView(NoteDetailFragment.this).scrollToPosition(position + 1);
                            }
                        }, 500L);
                    }
                } else {
                    ToastUtils.show(activity, "\u6ca1\u6709\u627e\u5230\u8be5\u8bc4\u8bba");
                }
            }
            // A single reply collapses the reply section, and two or more expand it. With none and
            // no praisers, the like row hides too.
            if (!replies.isEmpty()) {
                if (replies.size() == 1) {
                    replyAdapter.setReplyExpanded(false);
                } else {
                    replyAdapter.setReplyExpanded(true);
                }
                replyAdapter.setReplyOrder(replyOrder.getOrders());
            } else {
                replyAdapter.setReplyExpanded(false);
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
        // A destroyed activity stops setup before any listener registers.
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }
        // The class-change receiver is added only when the host implements ActivityCallback.
        if (getActivity() instanceof ActivityCallback) {
            ((ActivityCallback) getActivity()).addMessageReceiver(classChangeReceiver);
        }
        // Registered here and unregistered in onDestroy, so the subscriptions live until the
        // fragment is destroyed.
        EventBus.getDefault().register(this);

        // A teach plan loads as a plan; opened from a reply notice, replies load first; otherwise
        // the note itself loads.
        if (!StringUtils2.isEmpty(teachPlanId)) {
            loadTeachPlan();
        } else if (pageCount == AppConstants.FROM_REPLY_NOTICE) {
            loadReplies();
        } else {
            loadNote();
        }
        updateTitle();

        // Upload events arrive in onStart, onProgress, onSuccess and onFinished. Both helpers are
        // removed in onDestroy.
        AttachmentUploader.getInstance(getContext()).addListener(this);
        NoteUploadHelper.getInstance(getContext()).addListener(this);

        // Voice state changes arrive at sendListener and progress at audioListener. Both are
        // removed in onDestroy.
        VoiceHelper.getInstance().addPlayStateListener(sendListener);
        VoiceHelper.getInstance().registerProgressCallback(this, audioListener);

        // A voice that is already playing is shown straight away.
        sendListener.onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65281) {
            NoteDetailAdapter adapter = replyAdapter;
        } else if (requestCode == 65298) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                noteInfo = data.getParcelableExtra("noteInfo");
                replyAdapter.setNoteInfo(noteInfo);
                replyAdapter.notifyDataSetChanged();
                isDeleted = true;
            }
        } else if (requestCode == 65285) {
            if (resultCode == Activity.RESULT_OK) {
                if (noteInfo == null) {
                    return;
                }
                TopicReply reply = data.getParcelableExtra("reply");
                if (reply == null) {
                    replyTarget = null;
                    return;
                }
                // Result of a reply screen. currentReply is null for a new reply; when set, it is
                // the reply being edited. The handling matches onReplyResult.
                if (currentReply == null) {
                    if (replyTarget != null) {// 二级回复
                        TopicReply parentParent = null;
                        TopicReply parent = null;
                        int size = replies.size();
                        // Finds the top-level reply that holds replyTarget, either the reply
                        // itself or one of its sub-replies. parentParent is that top-level reply.
                        for (int i = 0; i < size; i++) {
                            TopicReply reply1 = replies.get(i);
                            List<TopicReply> child = reply1.getSecond_data();
                            if (reply1.getId() == replyTarget.getId()) {
                                parent = reply1;
                                parentParent = reply1;
                                break;
                            } else if (child != null) {
                                int childSize = child.size();
                                for (int j = 0; j < childSize; j++) {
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
                            // Answering a sub-reply records whom it answers. Answering a top-level
                            // reply does not.
                            if (!parent.equals(parentParent)) {// 评论的是2级评论
                                TopicReply parentReply = new TopicReply();
                                parentReply.setReplyToUid(replyTarget.getCreater_id());
                                parentReply.setReplyToPuid(replyTarget.getCreaterPuid());
                                parentReply.setReplyToName(replyTarget.getCreater_name());
                                reply.setReplyTo(parentReply);
                            }
                            // When replyTarget is not found, parent stays null and the new reply
                            // does not show until the list reloads.
                            if (parentParent.getSecond_data() == null) {
                                parentParent.setSecond_data(new ArrayList<TopicReply>());
                            }
                            parentParent.getSecond_data().add(reply);
                        }
                    } else {
                        // A reply to the note gets parent id -1 and is placed by the current
                        // order.
                        reply.setParent_id(-1);
                        if (replyOrder.getOrders() == 0) {
                            replies.add(reply);
                        } else {
                            replies.add(0, reply);
                        }
                    }
                    // Only top-level replies raise replyCount and the note's reply_count.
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
                            // After 200 ms, a list that fits the screen shows the footer. A list
                            // that can scroll turns load-more off, because every page is already
                            // in.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                            && !getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                        getReplyAdapter(NoteDetailFragment.this).setFooterShown(true);
                                    } else {
                                        getRefreshLayout(NoteDetailFragment.this).setLoadMoreEnabled(false);
                                        getReplyAdapter(NoteDetailFragment.this).setFooterShown(false);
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
                    // Attachments are replaced only when the edit returned some; an empty list
                    // keeps the old ones.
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
                // Attachments of the replies are registered again, and other screens hear through
                // NoteEndingEvent that the note changed.
                initMediaLoader();
                EventBus.getDefault().post(new NoteEndingEvent(noteInfo, true));
            } else {
                // A cancelled result ends both the reply and the edit and restores the hint.
                replyInput.setHint(getString(R.string.reply_note_hint));
                currentReply = null;
                replyTarget = null;
            }
        } else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
            // 65446 is the code that openLoginInfo(String, boolean) passes. On RESULT_OK the list
            // is redrawn.
            if (replyAdapter != null) {
                replyAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 65284) {
            // 65284: a note editor started by openNoteEditor or openEditNote returned. This screen
            // closes whatever the result.
            activity.finish();
        } else if (requestCode == 65315) {
            // 65315: the image viewer from previewImages may return edited images, which
            // replaceLocalImages puts into the editor.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List list = (List) data.getSerializableExtra("editImageList");
                if (list != null && !list.isEmpty()) {
                    replaceLocalImages(list);
                }
            }
        } else if (requestCode == 65286) {
            // 65286: a plan editor returned. On RESULT_OK its data is passed on to this screen's
            // caller, and the screen closes either way.
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Creates the helpers the rest of the lifecycle uses. This must run before onCreateView,
        // which reads arguments, noteDataManager and noteManager, and before initView, which
        // attaches views to dragScroller.
        this.activity = activity;
        attachmentPresenter = new ReplyPresenter(activity);
        attachmentPresenter.setCallback(this);
        apiCache = AttachmentCache.getInstance(activity);
        noteDataManager = NoteDbHelper.getInstance(activity);
        noteManager = NoteBookStore.getInstance(activity);
        // The loader manager is kept here; the loaders use ids 1, 2, 6, 12, 13 and 15.
        loaderManager = getLoaderManager();
        handler = new Handler();
        arguments = getArguments();

        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(
                "input_method");
        // Undone in onDetach.
        NoteNotifier.getInstance().registerObserver(praiseListener);
        commentHelper = AttachmentAdapter.getInstance(this.activity, AccountManager.getInstance().getAccount().getUid());
        attachmentManager = new DataSourceHolder(this.activity, adapterListener);
        dragScroller = new NoteDragScroller();
    }

    @Override
    public boolean onBackPressed() {
        // For a teaching plan, the tips dialog shows after the first load while attached, and
        // isFirstLoad2 is returned.
        if (contentType == AppConstants.TYPE_TEACH_PLAN) {
            if (!isFirstLoad2 && isAttached) {
                showTeachPlanTipsDialog();
            }
            return isFirstLoad2;
        }
        // Otherwise an added child page handles back first.
        if (childFragment != null && childFragment.isAdded()) {
            return childFragment.onBackPressed();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        // Without a container there is no view.
        if (rootView == null) {
            return null;
        }
        // Guests are sent to login, and the screen goes back.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            activity.onBackPressed();
            return null;
        }
        // Missing arguments show a toast and go back.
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
        // Some extras land in fields with other names: "from" in pageCount, "isScrollToReply" in
        // isEditing, "isPersonGroupDynamic" in isLoadingMore2, "isShowSign" in isFirstLoad and
        // "uuid" in cid.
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
        // At least one of noteId, uuid or teachPlanId is needed.
        if (StringUtils2.isBlank(noteId) && StringUtils2.isEmpty(cid) && StringUtils2.isEmpty(teachPlanId)) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        // A plain local note has neither cid nor plan. A local copy not in edit status 2 sets
        // hasExported.
        if (StringUtils2.isEmpty(cid) && StringUtils2.isEmpty(teachPlanId)) {
            Note note = noteDataManager.getNote(noteId);
            if (note != null && note.getEditStatus() != 2) {
                hasExported = true;
            }
            // A missing notebook name or cid is filled from the local notebook. The root name is
            // used when no notebook cid is found.
            if (note != null && (StringUtils2.isEmpty(notebookName) || StringUtils2.isEmpty(bookCid))) {
                NoteBook noteBook = noteManager.getNoteBook(note.getNotebookCid());
                if (noteBook != null) {
                    notebookName = noteBook.getName();
                    bookCid = noteBook.getCid();
                }
                if (StringUtils2.isEmpty(bookCid)) {
                    notebookName = "根目录";
                }
            }
        }

        // Replies start in order 0 for this note.
        replyOrder = new NoteReplyOrder();
        replyOrder.setCid(noteId);
        replyOrder.setType(0);
        replyOrder.setOrders(0);
        // parcelables must exist before initView, because the adapter is built on that list.
        parcelables = new ArrayList<>();
        replies = new ArrayList<>();
        View layout = inflater.inflate(R.layout.fragment_note_body_new2, rootView, false);
        // Inflated without a parent; loadEditStatus toggles its visibility.
        draftHeader = inflater.inflate(R.layout.fragment_note_body_draft_header, null);
        initView(layout);
        if (StringUtils2.isEmpty(cid) && StringUtils2.isEmpty(teachPlanId)) {
            // 投屏
            Note note = noteDataManager.getNote(noteId);
            // Edit status 3 hides the cast controller. Otherwise this note becomes cast target 1,
            // and the controller hides while the keyboard is up.
            if (note != null && note.getEditStatus() == 3) {
                screenCastController.setVisibility(View.GONE);
            } else {
                setupScreenCastController();
                ClassCastScreenManager.getInstance().setCastTarget(noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);
                DialogHelper.addKeyboardListener(getActivity(), keyboardListener);
            }
        }
        return layout;
    }


    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreateView, onActivityCreated and onResume. The cast
        // target goes back to 0.
        ClassCastScreenManager iScreenCastPlayback = ClassCastScreenManager.getInstance();
        iScreenCastPlayback.setCastTarget(noteId, 0);
        iScreenCastPlayback.removeListener(playbackListener);
        AttachmentUploader.getInstance(getContext()).removeListener(this);
        NoteUploadHelper.getInstance(getContext()).removeListener(this);
        VoiceHelper.getInstance().removePlayStateListener(sendListener);
        VoiceHelper.getInstance().unregisterProgressCallback(audioListener);
        EventBus.getDefault().unregister(this);
        // The caches and the attachment holder are released, and the web view is destroyed before
        // super.
        apiCache.release();
        attachmentManager.destroy();

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the receiver that onActivityCreated added.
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
        // The presenter is cancelled and its callback dropped, so no result reaches a detached
        // fragment.
        attachmentPresenter.cancel();
        NoteNotifier.getInstance().unregisterObserver(praiseListener);
        attachmentPresenter.setCallback((ReplyPresenter.ReplyCallback) null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(NotePraiseEvent event) {
        // Takes over the praise list and count sent from the praise page, for type 2 and this note
        // only.
        if (!isAdded()) {
            return;
        }
        List<PraiseUser> praiseUserList = event.getPraiseUsers();
        String noteCid = event.getNoteCid();
        int praise = event.getType();
        int praiseCount = event.getPraiseCount();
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
        // Closes the screen when a NoteDeletedEvent names this note. loadNote and
        // NoteInfoLoaderCallbacks post such events themselves before closing.
        Note note = event.getNote();
        if (noteInfo != null) {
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
        // A visible video stops. onResume does not restart it.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        apiCache.resume();
        updateDraftHint();
        // The note reloads on each resume when AppConfig.autoRefresh is set.
        if (AppConfig.autoRefresh) {
            loadNoteDetail();
        }
        attachmentManager.resume();
        // The cast listener is added on each resume and removed in onDestroy.
        ClassCastScreenManager.getInstance().addListener(getContext(), playbackListener);
        // Reply attachments reload here only when isAutoScroll is false.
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
     * Sticky, so a count posted before this screen registered is still delivered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(NoteReadCountEvent event) {
        String cid = event.getNoteCid();
        int num = event.getReadCount();
        int praise = event.getType();
        // Only a positive count of type 2 for this note applies. With hideNoteInfo the editor
        // header is rebuilt; otherwise the rows are rebuilt.
        if (!StringUtils2.isEmpty(cid) && num > 0 && praise == 2) {
            if (noteInfo != null && StringUtils2.isEqual(noteInfo.getCid(), cid)) {
                noteInfo.setReadPersonCount(num);
                if (hideNoteInfo) {
                    if (noteInfo.getEditorData() != null) {
                        String headerInfo = buildNoteHeadInfo();
                        if (editorBridge != null && !StringUtils2.isEmpty(headerInfo)) {
                            editorBridge.setNoteHtml(headerInfo);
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
        // When resumed and the event names this note, replies reload from page 1.
        if (!isResumed())
            return;
        String cid = event.getNoteCid();
        if (noteInfo == null || !StringUtils2.isEqual(cid, noteInfo.getCid())) {
            return;
        }
        resetPaging();
        Note note = noteDataManager.getNote(noteId);
        // Edit status 3 hides the cast controller. Otherwise the note becomes cast target 1 again.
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
            // locked is true while the task runs and is reported through NoteNotifier before and
            // after.
            setLocked(NoteDetailFragment.this, true);
            NoteNotifier.getInstance().notifyLoadingChanged(isNoteLoading(NoteDetailFragment.this),
                    NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object object) {

        }

        @Override
        public void onPostExecute(Object object) {
            // Result 1 also clears the topic cache and tells other screens that the note changed.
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
            if (visible) {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
	public int sourceType;
	public boolean commentMode;
	public NoteJsBridge jsBridge;
	public String focusPosition;
	public boolean needScrollToReply;
	public PptPlayer pptPlayer;
	public int adapterMode;
	public int replyOffset;
	public Button commentButton;
	public TextView countText;
	public View bottomBarContainer;
	public float downX;
	public float downY;
	public float moveDistance;
	public boolean isVideoNote;
	public Bundle args;
	public String uid;
	public String teachPlanCid;
	public String sourceId;
    public boolean replyLoaded = false;
	public ParcelableLoaderCallbacks callback = new ParcelableLoaderCallbacks();
	public boolean loadingMore = false;
	public boolean refreshing = false;
	public boolean hasMore = false;
	public boolean dataChanged = false;
	public boolean loggedIn = false;
	public boolean isPersonGroupDynamic = false;
	public boolean replyEnabled = true;
	/**
	 * The server's reply total, taken when the first reply page arrives. A deleted top-level reply
	 * takes one off, and updateReplyHeader shows it.
	 */
	public int replyTotal = 0;
	public boolean editing = false;
	public int pageIndex = 1;
	public int replyPageIndex = 1;
	public int childPageIndex = 1;
	/**
	 * Set by refreshNote. It is true only for the author of a note, never for a plan. It decides
	 * whether a tap opens the editor directly, and hasHeader returns its negation.
	 */
	public boolean canEditNote = false;
	public boolean replyLoading = false;
	/**
	 * True until the first reply page arrives (clearReplyCache). bindNoteData loads replies only
	 * while it is true, and onLoadMore waits for it to become false.
	 */
	public boolean firstLoad = true;
	public boolean replyChanged = false;
	public boolean canLoadMore = true;
	public int selectedReplyPosition = -1;
	public boolean scrolling = false;

	public class AdapterRefreshListener implements UpdateListener {
		@Override
		public void onUpdate() {
			if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) != null) {
				NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Setters like this return the value assigned, as an assignment expression would.
	 */
	public static boolean setReplyLoaded(NoteDetailFragment fragment, boolean replyLoaded) {
		fragment.replyLoaded = replyLoaded;
		return replyLoaded;
	}

	public static void callUpdateEditState(NoteDetailFragment fragment, boolean value) {
		fragment.updateEditState(value);
	}

	public static boolean setCanLoadMore(NoteDetailFragment fragment, boolean canLoadMore) {
		fragment.canLoadMore = canLoadMore;
		return canLoadMore;
	}

	public static boolean setReplyChanged(NoteDetailFragment fragment, boolean replyChanged) {
		fragment.replyChanged = replyChanged;
		return replyChanged;
	}

	public static boolean setScrolling(NoteDetailFragment fragment, boolean scrolling) {
		fragment.scrolling = scrolling;
		return scrolling;
	}

	public static boolean setLoadingMore(NoteDetailFragment fragment, boolean value) {
		fragment.loadingMore = value;
		return value;
	}

	public static void callStartPageLoad(NoteDetailFragment fragment, boolean value) {
		fragment.startPageLoad(value);
	}

	public static boolean setRefreshing(NoteDetailFragment fragment, boolean value) {
		fragment.refreshing = value;
		return value;
	}

	public static boolean setHasMore(NoteDetailFragment fragment, boolean value) {
		fragment.hasMore = value;
		return value;
	}

	public static boolean setEditing(NoteDetailFragment fragment, boolean editing) {
		fragment.editing = editing;
		return editing;
	}

	public static boolean setCanEditNote(NoteDetailFragment fragment, boolean canEditNote) {
		fragment.canEditNote = canEditNote;
		return canEditNote;
	}

	public static boolean setReplyLoading(NoteDetailFragment fragment, boolean replyLoading) {
		fragment.replyLoading = replyLoading;
		return replyLoading;
	}

	public static void callUpdateBottomBar(NoteDetailFragment fragment, boolean value) {
		fragment.updateBottomBar(value);
	}

	public static void callBindNoteData(NoteDetailFragment fragment, boolean value) {
		fragment.bindNoteData(value);
	}

	public static boolean setFirstLoad(NoteDetailFragment fragment, boolean value) {
		fragment.firstLoad = value;
		return value;
	}

	public static boolean setDataChanged(NoteDetailFragment fragment, boolean value) {
		fragment.dataChanged = value;
		return value;
	}

	private void openNoteEditor(int position) {
		// Taps within 1000 ms of the last one are dropped, and preview content never opens an
		// editor.
		if (CommonUtils.isFastClick(1000L)) {
			return;
		}
		if (sourceType == AppConstants.TYPE_PREVIEW) {
			return;
		}
		Logger.debug("editNote",
				"location===============Y=" + webView.getDistance_Y() + "----X" + webView.getDistance_X() + "--ScrollX="
				+ webView.getScrollX() + "--ScrollY=" + webView.getScrollY() + "---RecyclerView ScrollY=" + recyclerView.getScrollY()
				+ "---" + recyclerView.getY());
		// teaching plan: edit its content with the new editor
		if (teachPlanData != null) {
			NoteDetailWebView view = webView;
			// A tap that ends a text selection does not open the editor.
			if (view != null && view.isTextSelecting()) {
				return;
			}
			Intent intent = new Intent(activity, CreateNoteActivity.class);
			intent.putExtra("isPersonGroupDynamic", false);
			intent.putExtra("canChangeFolder", false);
			intent.putExtra("isSaveDraft", false);
			intent.putExtra("isShowSaveDraftPmt", false);
			intent.putExtra("isReadNoteDraft", false);
			intent.putExtra("needReturnData", false);
			intent.putExtra("useNewEditor", true);
			intent.putExtra("courseId", courseId);
			intent.putExtra("classId", classId);
			intent.putExtra("editorName", editorName);
			intent.putExtra("focusPosition", focusPosition);
			intent.putExtra(AppConstants.EXTRA_NOTE_TYPE, AppConstants.TYPE_TEACH_PLAN);
			int[] listTools = this.listTools;
			if (listTools != null) {
				intent.putExtra("list_tools", listTools);
			}
			// The plan reaches the editor through NoteCache under "note", as a rich-text note
			// (isRtf 1) whose id is the plan cid. Without a plan cid nothing is cached.
			TeachPlan plan = teachPlanData.getPlan();
			if (!StringUtils2.isEmpty(teachPlanCid) && plan != null) {
				Note note = new Note();
				note.setTitle(plan.getTitle());
				note.setCid(teachPlanCid);
				EditorData data = new EditorData();
				data.setId(teachPlanCid);
				data.setContent(plan.getContent());
				data.setTitle(plan.getTitle());
				note.setEditorData(data);
				note.setIsRtf(1);
				NoteCache.getInstance().put("note", note);
			}
			// 65286 returns to onActivityResult, which forwards the result and closes the screen.
			startActivityForResult(intent, 65286);
			focusPosition = null;
			return;
		}
		// lesson plan: edit a copy under a new id
		if (lessonPlan != null) {
			NoteDetailWebView view = webView;
			if (view != null && view.isTextSelecting()) {
				return;
			}
			Intent intent = new Intent(activity, CreateNoteActivity.class);
			intent.putExtra("isPersonGroupDynamic", false);
			intent.putExtra("canChangeFolder", false);
			intent.putExtra("isSaveDraft", false);
			intent.putExtra("isShowSaveDraftPmt", false);
			intent.putExtra("isReadNoteDraft", false);
			intent.putExtra("needReturnData", false);
			intent.putExtra("useNewEditor", true);
			intent.putExtra("courseId", courseId);
			intent.putExtra("classId", classId);
			intent.putExtra("editorName", lessonPlan.getCourseName());
			intent.putExtra("focusPosition", focusPosition);
			intent.putExtra(AppConstants.EXTRA_NOTE_TYPE, AppConstants.TYPE_LESSON_PLAN);
			int[] listTools = this.listTools;
			if (listTools != null) {
				intent.putExtra("list_tools", listTools);
			}
			// The plan id is passed along and a new note carries the lesson plan's name and
			// content.
			if (!StringUtils2.isEmpty(teachPlanId) && lessonPlan != null) {
				intent.putExtra("teachPlanId", teachPlanId);
				Note note = new Note();
				note.setTitle(lessonPlan.getName());
				note.setCid(UUID.randomUUID().toString());
				EditorData data = new EditorData();
				data.setId(note.getCid());
				data.setContent(lessonPlan.getTeachPlanContent());
				data.setTitle(lessonPlan.getName());
				note.setEditorData(data);
				note.setIsRtf(1);
				NoteCache.getInstance().put("note", note);
			}
			startActivityForResult(intent, 65286);
			focusPosition = null;
			return;
		}
		// The author edits in place. A second check against lastClickTime drops taps within 500
		// ms.
		if (canEditNote) {
			if (System.currentTimeMillis() - lastClickTime < 500L) {
				return;
			}
			NoteDetailWebView view = webView;
			if (view != null && view.isTextSelecting()) {
				return;
			}
			Intent intent = new Intent(activity, CreateNoteActivity.class);
			// A note with a video attachment opens the video editor instead.
			if (hasVideoAttachment) {
				intent = new Intent(activity, CreateVideoNoteActivity.class);
			}
			NoteCache.getInstance().put("note", noteInfo);
			// A cooperative note (category 1) cannot change folder and shows its notebook name as
			// the editor name.
			intent.putExtra("isCooperateNote", noteInfo.getCategory() == 1);
			if (noteInfo.getCategory() == 1) {
				intent.putExtra("canChangeFolder", false);
				intent.putExtra("editorName", noteInfo.getNotebookName());
			}
			intent.putExtra("videoAttachment", videoAttachment);
			intent.putExtra("focusPosition", focusPosition);
			intent.putExtra("useNewEditor", true);
			intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
			int sharedType = contentType;
			// Shared and sync notes pass their type, and a sync note also passes its URL.
			if (sharedType == AppConstants.TYPE_SHARED) {
				intent.putExtra(AppConstants.EXTRA_NOTE_TYPE, sharedType);
			}
			int syncType = contentType;
			if (syncType == AppConstants.TYPE_SYNC_NOTE) {
				intent.putExtra(AppConstants.EXTRA_NOTE_TYPE, syncType);
				intent.putExtra("noteSyncUrl", noteSyncUrl);
			}
			intent.putExtra("loadType", loadType);
			// 65284 closes this screen when the editor returns.
			startActivityForResult(intent, 65284);
		} else {
			// Non-authors go through requestEditNote.
			requestEditNote(position, noteInfo);
		}
		// focusPosition is used once; each editor launch clears it.
		focusPosition = null;
	}

	private void setCommentMode(boolean value) {
		commentMode = value;
	}

	private void startPageLoad(boolean value) {
		// PageLoadTask runs on the thread pool with the refresh flag.
		new PageLoadTask(this, value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void bindNoteData(boolean hideContent) {
		// Nothing is bound once the activity is gone.
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		// A note without a plan gets the whole list set up; plans go to the branch at the end.
		if (teachPlanData == null && lessonPlan == null) {
			if (hideContent) {
				// 8 and 0 are View.GONE and View.VISIBLE.
				bottomBarContainer.setVisibility(8);
				bottomBar.setVisibility(8);
				actionView.setVisibility(8);
			} else {
				// The first bind also loads the replies.
				if (firstLoad) {
					loadReplies();
				}
				bottomBarContainer.setVisibility(0);
				bottomBar.setVisibility(0);
				actionView.setVisibility(0);
			}
			// Preview content keeps the action view usable.
			if (contentType == AppConstants.TYPE_PREVIEW) {
				actionView.setClickable(true);
				actionView.setEnabled(true);
				actionView.setVisibility(0);
			}
			if (noteInfo.getIsPraise() == 0) {
				praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
			} else {
				praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
			}
			updatePraiseCount(noteInfo.getPraise_count());
			// The rows are cleared here and rebuilt by refreshDetailList, which refreshNote calls
			// right after this method.
			parcelables.clear();
			// The header row leads the list only when the user cannot edit (see hasHeader).
			if (!canEditNote) {
				replyAdapter.setHeaderView(this.headerLayout);
			}
			// The web view is set up again and gets a link client, with the course flag for course
			// notes.
			resetWebView();
			jsBridge.evaluate("");
			replyAdapter.bind(this, recyclerView);
			replyAdapter.setNoteInfo(noteInfo);
			replyAdapter.setUserAuth(noteInfo.getUserAuth());
			replyAdapter.setNoteHidden(hideContent);
			replyAdapter.setMode(adapterMode);
			replyAdapter.setReplyEnabled(replyEnabled);
			replyAdapter.setReplyOrder(replyOrder.getOrders());
			replyAdapter.setReplyListener(new ReplyClickHandler());
			replyAdapter.setContentListener(new NoteContentListener() {
				@Override
				public void onImageClicked(NoteImage image, int position) {
					NoteDetailFragment.this.onContentClicked(position);
				}

				@Override
				public void onImagePreview(NoteImage image, int position) {
					// The preview index is (position - 1) / 2, so position 5 gives image 2. A text
					// tap passes position - 1.
					NoteDetailFragment.this.previewImage((position - 1) / 2, image);
				}

				@Override
				public void onTextClicked(NoteText text, int position) {
					NoteDetailFragment.this.onContentClicked(position - 1);
				}

				@Override
				public boolean isEditable() {
					return true;
				}

				@Override
				public boolean onTextLongClicked(NoteText text, int position) {
					return true;
				}

				@Override
				public boolean onImageLongClicked(NoteImage image, int position) {
					return true;
				}

				@Override
				public boolean onImageDoubleClicked(NoteImage image, int position) {
					return true;
				}
			});
			NoteInfo info = noteInfo;
			// Any opened state above 0 gets the public icon.
			if (info != null && info.getOpenedState() > 0) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_public_icon), null, null, null);
			} else {
				titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon), null, null, null);
			}
			replyAdapter.setReplyListener((NoteDetailAdapter.TopicReplyListener) this);
			replyAdapter.setReplyItemListener(new NoteReplyItem.ReplyListener() {
				@Override
				public void onReplyTo(String toId, String toName) {
					NoteDetailFragment.this.onTopicLoaded();
					NoteDetailFragment.this.replyTo(toId, toName);
				}

				@Override
				public void onReport(TopicReply reply) {
					if (reply == null) {
						return;
					}
					// Reported replies go to the report screen as "commonReply" with the reply id.
					NoteDetailFragment.reportContent(NoteDetailFragment.this, "commonReply", reply.getId(), "");
				}

				@Override
				public void onReplyClicked(TopicReply reply) {
					NoteDetailFragment.this.replyToReply(reply);
				}

				@Override
				public void onAvatarClicked(TopicReply reply) {
					NoteDetailFragment.accessOpenUserInfo(NoteDetailFragment.this, "" + reply.getCreater_id(), false);
				}

				@Override
				public void onDelete(TopicReply reply) {
					NoteDetailFragment.accessDeleteReply(NoteDetailFragment.this, reply);
				}

				@Override
				public void onEdit(TopicReply reply) {
					NoteDetailFragment.accessEditReply(NoteDetailFragment.this, reply);
				}

				@Override
				public void onPraise(TopicReply reply, int position) {
					NoteDetailFragment.praiseReply(NoteDetailFragment.this, reply);
				}

				@Override
				public void onChildReplyClicked(TopicReply reply, TopicReply childReply) {
					NoteDetailFragment.showReply(NoteDetailFragment.this, reply, childReply);
				}

				@Override
				public void onChildReplyLongClicked(TopicReply reply, TopicReply childReply, int position) {
					NoteDetailFragment.accessShowChildMenu(NoteDetailFragment.this, reply, childReply, position);
				}

				@Override
				public UserFlower getUserFlower(TopicReply reply) {
					return NoteDetailFragment.accessUserFlower(NoteDetailFragment.this, reply.getCreaterPuid());
				}

				@Override
				public void onPopupShown(PopupWindow window) {
					NoteDetailFragment.accessSetPopupWindow(NoteDetailFragment.this, window);
				}

				@Override
				public void onExpand() {}

				@Override
				public void onShare(TopicReply reply, int position) {}

				@Override
				public void onReward(TopicReply reply, int position) {}
			});
			// Hidden content also hides the replies.
			if (hideContent) {
				replyAdapter.setReplyShown(false);
			} else {
				replyAdapter.setReplyShown(true);
			}
			replyAdapter.setContentType(contentType);
			if (!hideContent) {
				initActionView();
				actionView.setEnabled(true);
			}
			// The more menu shows only while content shows.
			updateTitleBar(hideContent);
			loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
			loadingView.setVisibility(8);
			// A requested scroll to the replies runs once content shows; -1 means the first reply
			// row.
			if (needScrollToReply && !hideContent) {
				scrollToReply(-1);
			}
			return;
		}
		// Plans: no reply loading, only the plan content. The bottom container shows while the bar
		// and action view hide, and a lesson plan also shows its title row.
		firstLoad = false;
		showPlanContent();
		bottomBarContainer.setVisibility(0);
		bottomBar.setVisibility(8);
		actionView.setVisibility(8);
		if (lessonPlan != null) {
			lessonPlanLayout.setVisibility(0);
			loadLessonPlan();
		}
		loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
		loadingView.setVisibility(8);
	}

	private void openRewardUserList(int rewardCount) {
		if (noteInfo == null) {
			return;
		}
		Intent intent = new Intent(activity, RewardUserListActivity.class);
		// The note id, the reward count, category "9" and the creator go to the reward list.
		intent.putExtra("id", noteId);
		intent.putExtra("rewardCount", rewardCount);
		intent.putExtra("category", "9");
		intent.putExtra("createid", noteInfo.getCreaterId());
		startActivity(intent);
	}

	private void loadPptActiveData(String id) {
		if (StringUtils2.isEmpty(id)) {
			return;
		}
		// Fetches active data for the id and passes its pptActiveData array to pptPlayer 500 ms
		// later, if a player exists then. JSON errors are printed.
		ActiveDataApi.load(activity, id, new Observer<ApiResponse<TData<String>>>() {
			@Override
			public void onChanged(@Nullable ApiResponse<TData<String>> response) {
				if (response.isSuccess()) {
					if (ActivityUtils.isInvalid(NoteDetailFragment.getHostActivity(NoteDetailFragment.this))) {
						return;
					}
					TData<String> result = response.data;
					if (result != null && result.getResult() == 1) {
						String data = result.getData();
						if (!StringUtils2.isEmpty(data)) {
							try {
								JSONArray activeData = new JSONObject(data).optJSONArray("pptActiveData");
								if (activeData != null) {
									NoteDetailFragment.getUiHandler(NoteDetailFragment.this).postDelayed(new Runnable() {
										@Override
										public void run() {
											if (NoteDetailFragment.accessPptPlayer(NoteDetailFragment.this) != null) {
												NoteDetailFragment.accessPptPlayer(NoteDetailFragment.this).setActiveData(activeData.toString());
											}
										}
									}, 500L);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	@Override
	public int getScrollOffset() {
		return scrollOffset;
	}

	@Override
	public void onChildPageFinished() {
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		// 150 ms after a child page finishes, it is taken back a step if it can go back, unless
		// isEditing is set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NoteDetailFragment.accessChildFragment(NoteDetailFragment.this) != null
						&& NoteDetailFragment.accessChildFragment(NoteDetailFragment.this).canGoBack()
						&& !NoteDetailFragment.this.isEditing()) {
					NoteDetailFragment.accessChildFragment(NoteDetailFragment.this).onBackPressed();
				}
			}
		}, 150L);
	}

	@Override
	public void onResumeDetail() {
		super.onResumeDetail();
		WebPageFragment page = childFragment;
		// Lets the child page know its parent resumed.
		if (page != null) {
			page.onParentResume();
		}
	}

	public Intent getResultIntent() {
		return resultIntent;
	}

	public void callPhone(String phoneNumber) {
		Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
		// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000).
		intent.addFlags(268435456);
		activity.startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// Load-more waits for the first reply page.
		if (firstLoad) {
			return;
		}
		loadReplies();
	}

	public static void callScrollToReply(NoteDetailFragment fragment, int position) {
		fragment.scrollToReply(position);
	}

	public static int setSelectedReplyPosition(NoteDetailFragment fragment, int selectedReplyPosition) {
		fragment.selectedReplyPosition = selectedReplyPosition;
		return selectedReplyPosition;
	}

	public static int setScrollOffset(NoteDetailFragment fragment, int value) {
		fragment.scrollOffset = value;
		return value;
	}

	public static float setMoveDistance(NoteDetailFragment fragment, float moveDistance) {
		fragment.moveDistance = moveDistance;
		return moveDistance;
	}

	public static int setReplyTotal(NoteDetailFragment fragment, int replyTotal) {
		fragment.replyTotal = replyTotal;
		return replyTotal;
	}

	public static void callOpenNoteEditor(NoteDetailFragment fragment, int position) {
		fragment.openNoteEditor(position);
	}

	public static void callOpenRewardUserList(NoteDetailFragment fragment, int rewardCount) {
		fragment.openRewardUserList(rewardCount);
	}

	public static UserFlower accessUserFlower(NoteDetailFragment fragment, long puid) {
		return fragment.getUserFlower(puid);
	}

	public static int setReplyPage(NoteDetailFragment fragment, int replyPage) {
		fragment.replyPage = replyPage;
		return replyPage;
	}

	public static int setReplyOffset(NoteDetailFragment fragment, int value) {
		fragment.replyOffset = value;
		return value;
	}

	public static int setChildPageIndex(NoteDetailFragment fragment, int childPageIndex) {
		fragment.childPageIndex = childPageIndex;
		return childPageIndex;
	}

	public static int setPageIndex(NoteDetailFragment fragment, int pageIndex) {
		fragment.pageIndex = pageIndex;
		return pageIndex;
	}

	public static int setReplyPageIndex(NoteDetailFragment fragment, int replyPageIndex) {
		fragment.replyPageIndex = replyPageIndex;
		return replyPageIndex;
	}

	public static int setScrollPosition(NoteDetailFragment fragment, int scrollPosition) {
		fragment.scrollPosition = scrollPosition;
		return scrollPosition;
	}

	// Fetches the cooperative note's draft and opens it for editing
	private void loadCooperateDraft(int position) {
		// Asks for the cooperative note's draft, using the note's cid and category.
		NoteApi.getCooperateDraft(activity, 1080, noteInfo.getCid(), noteInfo.getCategory(), new Observer<ApiResponse<TData<NoteInfo>>>() {
			@Override
			public void onChanged(@Nullable ApiResponse<TData<NoteInfo>> response) {
				boolean success = response.isSuccess();
				String defaultMessage = "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25";
				if (success) {
					TData<NoteInfo> result = response.data;
					if (result != null && result.getResult() == 1 && result.getData() != null) {
						Note draft = result.getData();
						// A deep copy is edited, so noteInfo keeps its content. The draft's
						// content replaces the copy's only when the draft has some.
						Note note = (Note) NoteCopier.deepCopy(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
						if (draft.getEditorData() != null && !StringUtils2.isEmpty(draft.getEditorData().getContent())) {
							note.getEditorData().setContent(draft.getEditorData().getContent());
							note.setContent(draft.getContent());
						}
						NoteDetailFragment.accessEditDraft(NoteDetailFragment.this, position, note);
					} else {
						// A failed result shows the server message, or a default text.
						String message = result != null && !StringUtils2.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : defaultMessage;
						ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), message);
					}
				} else if (response.isError()) {
					ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25");
				}
			}
		});
	}

	@Override
	public void onEditAt(String position) {
		// The page reports a tapped position, which is kept for the editor that opens next.
		focusPosition = position;
		openNoteEditor(-1);
	}

	public void onContentClicked(int position) {
		// Signed-in users open the editor at the row.
		if (loggedIn) {
			openNoteEditor(position);
		} else {
			onTopicLoaded();
		}
	}

	public static void callUpdateReplyRange(NoteDetailFragment fragment, int start, int count) {
		fragment.updateReplyRange(start, count);
	}

	public static float setDownX(NoteDetailFragment fragment, float downX) {
		fragment.downX = downX;
		return downX;
	}

	public static float setDownY(NoteDetailFragment fragment, float downY) {
		fragment.downY = downY;
		return downY;
	}
    public boolean isAdmin;
    public TopicReply editReply;
    public View attachmentContainer;
    public FrameLayout fragmentContainer;
    public AudioPlayer userFlowerCache;
    public RelativeLayout replyBottomBar;
    public int msgId;
    public GroupOptionHelper groupOptionHelper;
    public int readPersonCount = 0;
    public int castMode = -1;

    public static int setScrollState(NoteDetailFragment fragment, int scrollState) {
        fragment.scrollState = scrollState;
        return scrollState;
    }

    private void praiseReply(TopicReply reply) {
        // Fast repeated taps are dropped.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Loader 13 is destroyed first so the new URL is used. The loading view shows until
        // PraiseLoaderCallbacks answers.
        loaderManager.destroyLoader(13);
        headerView.setVisibility(View.VISIBLE);
        String url;
        // The cancel URL is chosen when the reply is already praised, and the praise URL
        // otherwise.
        if (reply.getIsPraise() == 1) {
            url = ApiUrls.getCancelPraiseUrl(reply.getUuid());
        } else {
            url = ApiUrls.getPraiseUrl(reply.getUuid());
        }

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new PraiseLoaderCallbacks(reply));
    }

    private Attachment prepareTempAttachment(Note note) {
        // Returns null when the note has no temporary attachment.
        if (StringUtils2.isEmpty(note.getTempAttachment_str())) return null;
        Attachment newTempAttachment = note.getTempAttachment();
        if (newTempAttachment.getAttachmentType() == 26) {
            // 获取录音文件时长
            String filePath = newTempAttachment.getAtt_voice().getLocal_Path();
            if (!StringUtils2.isEmpty(filePath)) {
                File file = new File(filePath);
                // For type 26 with a non-empty local file, the size in bytes and the length in
                // seconds from getAudioDuration are filled in.
                if (file.exists() && file.length() > 0) {
                    newTempAttachment.getAtt_voice().setFileLength(file.length());
                    newTempAttachment.getAtt_voice().setVoiceLength(getAudioDuration(file));
                }
            }
        }
        return newTempAttachment;
    }

    private void bindNote(final Note note) {
        //附件
        contentView.setVisibility(View.GONE);
        // The temporary attachment is folded into the note's attachments, and may be saved
        // locally.
        addAttachment(note.getAttachment(), note);
        //头部
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);

        // The signed-in user becomes the creator of the displayed note.
        String authorName = AccountManager.getInstance().getAccount().getName();
        noteInfo.setCreaterName(authorName);
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

        // The notebook's open state and name are used, or 0 and the root folder name when there is
        // no local notebook.
        NoteBook noteBook = noteManager.getNoteBook(note.getNotebookCid());
        if (noteBook == null) {
            noteInfo.setOpenedState(0);
            noteInfo.setNotebookName(getString(R.string.comment_root_folder));
        } else {
            noteInfo.setOpenedState(noteBook.getOpenedState());
            noteInfo.setNotebookName(noteBook.getName());
        }
        noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // Local permissions: note delete 0; reply delete, add and top-set 1; update 0.
        UserAuth userAuth = new UserAuth();
        OperationAuth operationAuth = new OperationAuth();
        operationAuth.setDelete(0);
        userAuth.setOperationAuth(operationAuth);
        ReplyAuth replyAuth = new ReplyAuth();
        replyAuth.setDelete(1);
        replyAuth.setAdd(1);
        replyAuth.setTopSet(1);
        replyAuth.setUpdate(0);
        userAuth.setReplyAuth(replyAuth);
        noteInfo.setUserAuth(userAuth);
        // The read count from the server (setReplyCountShown) is kept, and 0 becomes 1.
        if (readPersonCount == 0) readPersonCount = 1;
        noteInfo.setReadPersonCount(readPersonCount);
        noteInfo.setEditorData(noteInfo.getEditorData());

        // refreshNote(true) draws the note built here.
        this.noteInfo = noteInfo;
        refreshNote(true);
    }

    private void playNoteVideo(Attachment attachment) {
        final AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
        if (attNoteVideo == null) {
            return;
        }
        // Resolves the video's cloud object by resid and objectId2. Errors are ignored.
        AttachmentDownloader attachmentDownloader = new AttachmentDownloader(getActivity());
        attachmentDownloader.setCallback(new AttachmentDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String downloadId, CloudObject cloudObject) {
                if (cloudObject == null) {
                    return;
                }
                // The cover becomes the screenshot, and videoView plays the file with
                // videoListener.
                cloudObject.setScreenshot(attNoteVideo.getCoverUrl());
                getVideoView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                getVideoView(NoteDetailFragment.this).setVideoListener(getVideoViewCallback(NoteDetailFragment.this));
                getVideoView(NoteDetailFragment.this).play(getActivity(), cloudObject, attNoteVideo.getFileTitle());
            }

            @Override
            public void onError() {

            }
        });
        attachmentDownloader.load(getActivity(), attNoteVideo.getResid(), attNoteVideo.getObjectId2());
    }

    private void openAttachment(Attachment attachment) {
        VideoNoteLauncher.launch(getActivity(), attachment);
    }


    private UserFlower getUserFlower(long mType) {
        // Looks the flower up by the puid as a string. Before userFlowerCache exists the result is
        // null.
        if (userFlowerCache == null) {
            return null;
        }
        return userFlowerCache.getUserFlower(mType + "");
    }


    @Override
    public void onWebContentHeightChanged(int height) {
        Logger.debug("ShowNoteFragmentNew", "onWebContentHeightChanged:" + height);
    }

    @Override
    public void setFooterVisibility(int visibility) {
        footerView.setVisibility(visibility);
    }

    public static void openCloudFile(NoteDetailFragment fragment, CloudDiskFile1 file) {
        fragment.openCloudFile(file);
    }

    public static void praiseReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.praiseReply(reply);
    }

    /**
     * 根据回复对象初始化界面的输入框状态.
     */
    private void bindReplyDefault(TopicReply toReply) {
        setReplyTarget(toReply, -1);
    }

    private void setUnreadBadge(int unreadSize) {
        if (unreadSize > 0) {
            // Caps the badge: 1000 shows "999+", and 0 or less hides it.
            if (unreadSize > 999) {
                ((TextView) emptyView).setText("999+");
            } else {
                ((TextView) emptyView).setText(unreadSize + "");
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart(UploadAttachment uploadAttachment) {
        // Only uploads for this note's editor data id count.
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            String uuid = uploadAttachment.getAttachment().getCid();
            long fileSize = 0;
            // The size comes from the video, else the voice, else it stays 0.
            if(uploadAttachment.getAttachment().getAtt_video()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            }else if(uploadAttachment.getAttachment().getAtt_voice()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }

            if (editorBridge != null) {
                // openProgress gets the cid, 0, 1, 2 and the size.
                editorBridge.openProgress(uuid, 0, 1, 2, fileSize);
            }
        }
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        // The presenter keeps the live status by attachment cid.
        return attachmentPresenter.getLiveStatus(attachment.getCid());
    }

    public static void applyScreenCastMode(NoteDetailFragment fragment, int castMode, boolean restart) {
        fragment.applyScreenCastMode(castMode, restart);
    }

    public static void loadPptData(NoteDetailFragment fragment, String objectId) {
        fragment.loadPptData(objectId);
    }

    private void startScreenCast(final boolean restart) {
        // Applies the mode that the cast manager reports.
        ClassCastScreenManager.getInstance().requestStatus(getContext(), "", restart, castMode, new ScreenCastCallback() {
            @Override
            public void onStatus(int mode) {
                applyScreenCastMode(NoteDetailFragment.this, mode, restart);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public void onProgress(UploadAttachment uploadAttachment) {
        // Same id filter as onStart. Uploads of other notes never touch this editor.
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            long fileSize = 0;
            if(uploadAttachment.getAttachment().getAtt_video()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            }else if(uploadAttachment.getAttachment().getAtt_voice()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }
            // A size of 0 becomes 1, so the total is never zero. Progress is reported as 0.
            updateUploadProgress(uploadAttachment, 0, (int)(fileSize==0 ? 1 : fileSize));
        }
    }

    public static void openAttachment(NoteDetailFragment fragment, Attachment attachment) {
        fragment.openAttachment(attachment);
    }

    private void onViewClicked(View view) {
        // Builds the more-actions menu. Share, delete, refresh and edit act here.
        ActionMenu actionMenu = new ActionMenu();
        actionMenu.setCallback(new ActionMenu.ActionMenuCallback() {
            @Override
            public void sort() {

            }

            @Override
            public void onCopy() {

            }

            @Override
            public void onSetTop() {

            }

            @Override
            public void onShare() {
                onShareClick();
            }

            @Override
            public void onReport() {

            }

            @Override
            public void onMove() {

            }

            @Override
            public void onDelete() {
                confirmDelete();
            }

            @Override
            public void onRefresh() {
                refreshContent(NoteDetailFragment.this);
            }

            @Override
            public void onCollect() {

            }

            @Override
            public void onForward() {

            }

            @Override
            public void onEdit() {
                openNoteEditor(-1);
            }
        });
        // The popup sits 8 dp from the right and 64 dp from the top, and DialogHelper registers
        // it.
        PopupWindow window = actionMenu.createPopup(activity);
        window.showAtLocation(view, Gravity.RIGHT | Gravity.TOP,
                DensityUtils.dp2px(getActivity(), 8.0f),
                DensityUtils.dp2px(getActivity(), 64.0f));
        DialogHelper.getInstance().register(window);
    }

    public static PopupWindow setPopupWindow(NoteDetailFragment fragment, PopupWindow popupWindow) {
        fragment.popupWindow = popupWindow;
        return popupWindow;
    }

    public static long setLastClickTime(NoteDetailFragment fragment, long lastClickTime) {
        fragment.lastClickTime = lastClickTime;
        return lastClickTime;
    }

    private void initWebViewClient(boolean isCourse) {
        WebView view = webView;
        if (view == null) {
            return;
        }
        // LinkWebViewClient gets the course flag, which resetWebView sets only for course notes.
        view.setWebViewClient(new LinkWebViewClient(this, isCourse));
    }

    public static NoteInfo setNoteInfo(NoteDetailFragment fragment, NoteInfo noteInfo) {
        fragment.noteInfo = noteInfo;
        return noteInfo;
    }

    public void loadNote(String cid) {
        // Switches to another note id and loads it through loadNote.
        loadContent(cid, false);
    }

    public static HtmlEditorBridge setEditorBridge(NoteDetailFragment fragment, HtmlEditorBridge editorBridge) {
        fragment.editorBridge = editorBridge;
        // Also makes the fragment the bridge's listener, so the handle* callbacks at the end of
        // the class receive the page's events.
        editorBridge.setListener(fragment);
        return editorBridge;
    }

    private void openNoteBookList(final String noteBookCid, String noteBookName) {
        // Non-authors, and any case before the note loads, get the shared list of the notebook. An
        // empty cid does nothing.
        if (noteInfo == null || !(TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {
            if (StringUtils2.isEmpty(noteBookCid)) return;
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBookCid);
            String title = noteBookName;
            if (noteInfo != null) {
                // The title gets the creator in brackets: "Book" by "creator" becomes
                // "Book(creator)".
                title = noteBookName + "(" + noteInfo.getCreaterName() + ")";
            }
            intent.putExtra("noteBookName", title);
            startActivity(intent);
        } else {
            NoteBook noteBook = noteManager.getNoteBook(noteBookCid);
            // Authors open their own notebook's list when it is local or the cid is empty, which
            // is the root. Otherwise they also get the shared list.
            if (noteBook != null || StringUtils2.isEmpty(noteBookCid)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteBook", noteBook);
                ActivityLauncher.launch(activity, NoteListFragment.class, bundle);
            } else {
                if (StringUtils2.isEmpty(noteBookCid)) return;
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", noteBookCid);
                String title = noteBookName;
                if (noteInfo != null) {
                    title = noteBookName + "(" + noteInfo.getCreaterName() + ")";
                }
                intent.putExtra("noteBookName", title);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSuccess(UploadAttachment uploadAttachment) {
        // Only uploads for this note's editor data id count.
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            long fileSize = 0;
            if(uploadAttachment.getAttachment().getAtt_video()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            }else if(uploadAttachment.getAttachment().getAtt_voice()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }
            // A size of 0 is taken as 1, so uploaded and total are equal at the end.
            int progress = (int)(fileSize==0 ? 1 : fileSize);
            updateUploadProgress(uploadAttachment, progress, progress);
            Attachment attachment = uploadAttachment.getAttachment();
            if (attachment != null) {
                int attachmentType = attachment.getAttachmentType();
                String attachmentJson = null;
                // local paths are cleared before the attachment is handed to the editor
                if (attachmentType == 26) {
                    if (attachment.getAtt_voice() != null) {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                } else if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null) {
                    attachment.getAtt_video().setFile_path(null);
                }
                // A failed serialization only prints; nothing reaches the editor.
                try {
                    attachmentJson = JsonParser.getInstance().toJson(attachment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtils2.isEmpty(attachmentJson)) {
                    if (editorBridge != null) {
                        // The editor swaps in the attachment JSON by cid.
                        editorBridge.changeAnnex(uploadAttachment.getAttachment().getCid(), attachmentJson);
                        if (uploadAttachment.getAttachment().getAttachmentType() == 29) {
                            editorBridge.changeAnnex(uploadAttachment.getAttachment().getCid(), attachmentJson);
                        }
                    }
                }
            }
        }
    }

    public static LessonPlan setLessonPlan(NoteDetailFragment fragment, LessonPlan lessonPlan) {
        fragment.lessonPlan = lessonPlan;
        return lessonPlan;
    }

    private void applyScreenCastMode(int castMode, boolean restart) {
        // Mode 2 stops casting unless restart is set.
        if (castMode == 2) {
            if (!restart) {
                stopScreenCast();
            }
        } else {
            // Any other mode is stored and given to the manager.
            this.castMode = castMode;
            ClassCastScreenManager.getInstance().setCastMode(this.castMode);
        }
        // The button is refreshed in both cases.
        updateScreenCastButton();
    }

    private void showReplyInput(int inputType, final int position) {
        // Opens the in-page reply input. Nothing happens before the note loads.
        if (noteInfo == null) {
            return;
        }
        // The parent reply, the reply being edited, the note cid and title, image width 720, the
        // input type and the original-image choice go to the presenter.
        Bundle bundle = new Bundle();
        bundle.putParcelable("parentReply", replyTarget);
        bundle.putParcelable("editReply", editReply);
        bundle.putString("noteCid", noteInfo.getCid());
        bundle.putString("noteTitle", noteInfo.getNoteTitle(activity));
        bundle.putInt("resultImageWidth", 720);
        bundle.putInt("inputType", inputType);
        bundle.putInt("canChooseOriginalImg", 1);
        if (replyPresenter == null) {
            replyPresenter = NoteDetailPresenter.newInstance(bundle);
        }
        // The background, the status bar colour and the fragment container change here.
        // onReplyResult undoes these changes.
        attachmentContainer.setVisibility(View.VISIBLE);
        if (AppRuntime.getInstance().hasThemeColor()) {
            StatusBarUtil.setThemedColor(activity.getWindow(), AppRuntime.getInstance().getThemeColor(), -1, true);
        } else {
            StatusBarUtil.setColor(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyPresenter.setCallback(this);
        fragmentContainer.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the add go through even after the state is saved.
        getChildFragmentManager().beginTransaction().add(R.id.fl_reply, replyPresenter)
                .commitAllowingStateLoss();
        // The bottom bar hides while the input shows.
        bottomBar.setVisibility(View.GONE);
        if (position >= 0) {
            // scroll the replied item into view once the input panel is shown
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With a header row leading the list, the row is one further down.
                    if (hasHeader(NoteDetailFragment.this)) {
                        getRecyclerView(NoteDetailFragment.this).smoothScrollToPosition(position + 1);
                    } else {
                        getRecyclerView(NoteDetailFragment.this).smoothScrollToPosition(position);
                    }
                }
            }, 300L);
        }
    }

    private String formatTime(long time) {
        // the year is left out for times in the current year
        if (new SimpleDateFormat("yyyy").format(new Date()).toString()
                .equals(new SimpleDateFormat("yyyy").format(new Date(time)).toString())) {
            // A time in the current year is shown as month-day hour:minute.
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }
        // Other years also show the year. Both formats use the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
    }

    public static TeachPlanData setTeachPlanData(NoteDetailFragment fragment, TeachPlanData teachPlanData) {
        fragment.teachPlanData = teachPlanData;
        return teachPlanData;
    }

    public static void bindNote(NoteDetailFragment fragment, Note note) {
        fragment.bindNote(note);
    }

    public static void onNoteLoaded(NoteDetailFragment fragment, int position, Note note) {
        fragment.onNoteLoaded(position, note);
    }

    public static void openResource(NoteDetailFragment fragment, String url, long time, String title) {
        fragment.openResource(url, time, title);
    }

    public static void onViewClicked(NoteDetailFragment fragment, View view) {
        fragment.onViewClicked(view);
    }

    public void deleteReply(TopicReply reply) {
        try {
            // Deletes a reply through loader 6 with its uuid. The loading view shows until
            // ReplyDeleteLoaderCallbacks answers. Exceptions are printed.
            loaderManager.destroyLoader(6);
            headerView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getDeleteReplyUrl(reply.getUuid());
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(6, args, new ReplyDeleteLoaderCallbacks(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String setClassId(NoteDetailFragment fragment, String classId) {
        fragment.classId = classId;
        return classId;
    }

    public static void fillEditorContent(NoteDetailFragment fragment, boolean isTemp, ValueCallback valueCallback) {
        fragment.fillEditorContent(isTemp, valueCallback);
    }

    public static void setReplyTarget(NoteDetailFragment fragment, TopicReply replyTarget, int index) {
        fragment.setReplyTarget(replyTarget, index);
    }

    public static void bindReplyDefault(NoteDetailFragment fragment, TopicReply reply) {
        fragment.bindReplyDefault(reply);
    }

    public static void showReply(NoteDetailFragment fragment, TopicReply topicReply, TopicReply replyTarget) {
        fragment.showReply(topicReply, replyTarget);
    }

    public static void showReplyAt(NoteDetailFragment fragment, TopicReply reply, TopicReply parent, int replyType) {
        fragment.showReplyAt(reply, parent, replyType);
    }

    public static void openNote(NoteDetailFragment fragment, String cid, boolean refresh) {
        fragment.openNote(cid, refresh);
    }

    public void openLoginInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        startActivityForResult(intent, 65281);
    }

    public static void openNoteBookList(NoteDetailFragment fragment, String noteBookCid, String noteBookName) {
        fragment.openNoteBookList(noteBookCid, noteBookName);
    }

    public static void loadReplyAttachments(NoteDetailFragment fragment, List topicReplies) {
        fragment.loadReplyAttachments(topicReplies);
    }

    private long getAudioDuration(File file) {
        // Prepares a MediaPlayer on the file to read its length in whole seconds, so 3,600 ms
        // gives 3.
        MediaPlayer mediaPlayer = new MediaPlayer();
        long value = 0;
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            // An IOException leaves the result at 0.
            value = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The player is released in finally, whatever happens.
            mediaPlayer.release();
        }
        return value;
    }

    @Override
    public void scrollWebView(int x, int y) {
        // The editor asks the web view to scroll its content.
        webView.scrollContent(x, y);
    }

    private void setImagePreviewConfig(List<TopicImage> imgList) {
        if (imgList == null || imgList.isEmpty()) {
            return;
        }
        // The viewer options: edit and show-options are 1 for every image, and replace is 1 only
        // for the note's creator, matched by puid.
        String creatorPuid = noteInfo.getCreaterPuid();
        boolean isCreator = StringUtils2.isEqual(creatorPuid, AccountManager.getInstance().getAccount().getPuid());
        for (TopicImage image : imgList) {
            if (image == null) {
                continue;
            }
            PreviewConfig config = image.getConfig();
            if (config == null) {
                config = new PreviewConfig();
            }
            // Missing configs are created, and null images are skipped.
            config.setEdit(1);
            if (isCreator) {
                config.setReplace(1);
            } else {
                config.setReplace(0);
            }
            config.setShowOpt(1);
            image.setConfig(config);
        }
    }

    @Override
    public void onRefresh(NoteDetailRefreshLayout swipeRefreshLayout) {
        // A pull refresh dismisses an open popup and reloads the replies from page 1; the note
        // itself is not fetched again.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        resetPaging();
    }

    public int fromType;
    public boolean isReplying;
    public int highlightReplyId;
    public String shareContent;
    public AttachmentUploadManager uploadManager;

    private void addAttachment(ArrayList<Attachment> attachments, Note note) {
        // Appends the temporary attachment and clears it from the note.
        Attachment attachment = prepareTempAttachment(note);
        if (attachment != null) {
            // A null list is replaced by a new one that holds only it.
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            attachments.add(attachment);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(attachments);
            // Only the signed-in user's own note is saved locally.
            if (StringUtils2.isEqual(note.getUserId(), AccountManager.getInstance().getAccount().getUid())) {
                noteDataManager.saveNote(note);
            }
        }
    }

    private Resource buildResource(NoteInfo note) {
        if (note == null) {
            return null;
        }

        // Packs the note as a Resource with cataid "100000021". Its content is the JSON of a
        // ResNote.
        ResNote resNote = new ResNote();
        resNote.setCreaterId(note.getCreaterId());
        resNote.setCreaterName(note.getCreaterName());
        resNote.setCid(note.getCid());

        List<NoteImage> noteImages = note.getImgs();

        List<String> imgs = new ArrayList<>();
        if (noteImages != null) {
            for (NoteImage ni : noteImages) {
                imgs.add(ni.getLitimg());
            }
        }

        // At most 5 thumbnail URLs are kept: 7 images give the first 5.
        if (imgs.size() > 5) {
            resNote.setImgs(imgs.subList(0, 5));
        } else {
            resNote.setImgs(imgs);
        }

        String title = note.getNoteTitle(activity);
        resNote.setTitle(StringUtils2.isEmpty(title) ? "未命名笔记" : title);
        resNote.setShareUrl(note.getShareUrl());

        Resource resource = new Resource();
        resource.setKey(note.getCid());
        // An empty title is replaced by a fixed default title.
        resource.setCataid("100000021");
        String content = "";
        try {
            content = JsonParser.getInstance().toJson(resNote);
        } catch (Exception e) {
        }
        resource.setContent(content);

        return resource;
    }

    private void openLoginInfo(String uid, boolean flag) {
        // Starts ValidateFriendActivity from the activity with 65446.
        ValidateFriendActivity.startForResult(activity, 65446, uid, flag);
    }

    @Override
    public void onAttachmentClick(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        Note noteInfo = this.noteInfo;
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }

        // Retries the upload for the note's editor data: type 29 through AttachmentUploader and
        // type 26 through NoteUploadHelper. Other types do nothing.
        if (attachment.getAttachmentType() == 29) {
            AttachmentUploader.getInstance(activity).reupload(attachment, noteInfo.getEditorData().getId(), AppConstants.UPLOAD_FROM_NOTE);
        } else if (attachment.getAttachmentType() == 26) {
            NoteUploadHelper.getInstance(activity).reupload(attachment, noteInfo.getEditorData().getId(), AppConstants.UPLOAD_FROM_NOTE);
        }
    }

    private void updateBookTitle(String bookCid, String entryUid, String entryPuid) {
        // For the author, by uid or puid, the title becomes the local notebook's name when one is
        // found.
        if ((TextUtils.equals(entryUid, AccountManager.getInstance().getAccount().getUid()) || TextUtils.equals(entryPuid, AccountManager.getInstance().getAccount().getPuid()))) {
            if (!StringUtils2.isBlank(this.bookCid)) {
                NoteBook book = NoteBookStore.getInstance(activity).getNoteBook(bookCid);
                if (book != null) {
                    titleView.setText(book.getName());
                }
            }
        }
    }

    private void replaceLocalImages(List<TopicImage> localImages) {
        if (localImages == null || localImages.isEmpty()) {
            return;
        }

        // Puts edited images from the viewer back into the editor, last first. Entries without a
        // local path are skipped.
        for (int i = localImages.size() - 1; i >= 0; i--) {
            TopicImage img = localImages.get(i);
            String localPath = img.getLocalPath();
            if (StringUtils2.isEmpty(localPath)) {
                continue;
            }

            if (editorBridge != null) {
                // Each image gets a new random code and is stored in NoteImageDao.
                String cid = UUID.randomUUID().toString();
                NoteImage noteImage = new NoteImage();
                noteImage.setCode(cid);
                noteImage.setLocalPath(localPath);
                NoteImageDao noteImageDao = NoteImageDao.getInstance(getContext());
                noteImageDao.insert(noteImage);

                Uri uri = Uri.fromFile(new File(localPath));
                int[] size = Base64FileWriter.getImageSize(localPath);
                int degree = Base64FileWriter.getImageDegree(localPath);

                int originWidth = 0;
                int originHeight = 0;
                // When the file is rotated 90 or 270 degrees, width and height swap: a 4000x3000
                // file with degree 90 is sent as 3000x4000.
                if (degree != 90 && degree != 270) {
                    originWidth = size[0];
                    originHeight = size[1];
                } else {
                    originWidth = size[1];
                    originHeight = size[0];
                }

                noteImage.setWidth(originWidth);
                noteImage.setHeight(originHeight);
                noteImage.setPosition(img.getPosition());
                editorBridge.updateImage(uri.toString(), noteImage.getCode(), originWidth, originHeight, img.getPosition());
            }
            Logger.debug("HtmlEditor", "已替换的图片：" + img.getPosition() + "，" + localPath);
        }

        // After all images are sent, the editor's data is read back.
        editorBridge.getAllData(new EditorEvent() {
            @Override
            public void onValues(final String... values) {
                if (values != null) {
                    // values[4] is taken as the note text and values[1] as the editor content. The
                    // note is marked edit status 1 and saved.
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).setContent(values[4]);
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getEditorData().setNoteContent(values[4]);
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getEditorData().setContent(values[1]);
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).setEditStatus(1);
                    NoteDetailFragment.getNoteStore(NoteDetailFragment.this).saveNote(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
                    // A deep copy is reduced to text and images for the event, so the stored note
                    // keeps its content.
                    final NoteInfo info = (NoteInfo) NoteCopier.deepCopy(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
                    ContentItems items = new ContentItems(NoteDetailFragment.getHostActivity(NoteDetailFragment.this));
                    items.setContentText(info.getContent());
                    info.setContent(items.getTxtContentText());
                    info.setImgs(items.getNoteImages());
                    // Posted through the handler, on the thread the handler was created on.
                    NoteDetailFragment.getUiHandler(NoteDetailFragment.this).post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new NoteInfoEvent(info, false));
                        }
                    });
                }
            }

            @Override
            public void onValue(String content) {

            }

            @Override
            public boolean isMultiResult() {
                return true;
            }
        });
    }


    @Override
    public void onItemRemoved(final int position) {
        // Scrolls so that the removed item's spot, scaled by the web view zoom, is in view.
        handler.post(() -> {
            RecyclerView recyclerView = NoteDetailFragment.getRecyclerView(NoteDetailFragment.this);
            if (recyclerView != null && recyclerView.canScrollVertically(2) && NoteDetailFragment.getWebView(NoteDetailFragment.this) != null) {
                // Example: position 500 at scale 2 is 1000 px.
                int heigh = (int) (position * NoteDetailFragment.getWebView(NoteDetailFragment.this).getScale());
                View headerView = (View) NoteDetailFragment.getHeaderView(NoteDetailFragment.this).getParent();
                // With the header top at -200 and a list height of 600, the visible band is 200 to
                // 800. Inside the band nothing scrolls.
                if (heigh >= -headerView.getTop() && heigh <= -headerView.getTop() + recyclerView.getHeight()) {
                } else {
                    // Outside the band the spot is brought to the middle: 1000 + (-200) - 300 =
                    // 500 px.
                    int scrollH = heigh + headerView.getTop() - recyclerView.getHeight() / 2;
                    recyclerView.scrollBy(0, scrollH);
                }
            }
        });
    }

    /**
     * Choosing a new reply target ends any edit in progress, so the edited reply is cleared
     * before the input is opened.
     */
    private void setReplyTarget(TopicReply topicReply, int position) {
        replyTarget = topicReply;
        // The hint names the reply's author.
        replyInput.setHint("回复 " + topicReply.getCreater_name());
        if (isReplying) {
            setLoading(false);
            editReply = null;
            currentReply = null;
        }
        // selectReplyPosition opens the input and scrolls to the row.
        editReply = null;
        selectReplyPosition(position);
    }

    @Override
    public void showImagePreview(List<String> dataList, int position) {
        previewImages(position, dataList);
    }

    private void selectReplyPosition(final int position) {
        showReplyInput(0, position);
    }

    @Override
    public void onNoteButtonClick(String btnKey, final String noteId2) {
        int btType = -1;
        // Maps the page's button keys to actions. Unknown keys leave btType at -1 and do nothing.
        switch (btnKey) {
            case "BUTTON_EDIT":
                btType = 0;
                break;
            case "BUTTON_DELETE":
                btType = 1;
                break;
            case "BUTTON_USER":
                btType = 2;
                break;
            case "BUTTON_READ_COUNT":
                btType = 3;
                break;
            case "BUTTON_EXPORT":
                btType = 4;
                break;
        }

        switch (btType) {
            case 0:
                openNoteEditor(-1);
                break;
            case 1:
                // No deletion when fromType is FROM_READ_ONLY.
                if (fromType == AppConstants.FROM_READ_ONLY) {
                    return;
                }
                // The confirm dialog is posted to the handler.
                handler.post(() -> {
                    new AlertDialogBuilder(getActivity())
                            .setMessage(R.string.note_deletenoteinfo)
                            .setNegativeButton(R.string.comment_cancle, null)
                            .setPositiveButton(R.string.common_delete, new ConfirmClickListener(this))
                            .show();
                });
                break;
            case 2:
                onTopicLoaded();
                // For a teaching plan the author is the plan's puid; otherwise the note's creator
                // id and puid are used.
                if (teachPlanData != null && teachPlanData.getPlan() != null) {
                    openLoginInfo(null, teachPlanData.getPlan().getPuid());
                } else {
                    openLoginInfo(noteInfo.getCreaterId() , noteInfo.getCreaterPuid());
                }
                break;
            case 3:
                if(noteInfo == null){
                    return;
                }
                // The readers list gets the note cid and its read count.
                Bundle args =  new Bundle();
                args.putString("noteId", noteInfo.getCid());
                args.putInt("readCount", noteInfo.getReadPersonCount());
                ActivityLauncher.launch(activity, NoteReadListActivity.class, args);
                break;
            case 4:{
                if(noteInfo == null){
                    return;
                }
                // Export needs the note.
                exportToCloudDisk();
                break;
            }
            default:
        }
    }

    @Override
    public void updateLiveStatus(String code, LiveStatus liveStatus) {
        if (editorBridge != null) {
            // Sends the live status JSON for the code to the editor. A blank result, or a failed
            // serialization, sends nothing.
            String cs = "";
            try {
                cs = JsonParser.getInstance().toJson(liveStatus);
            } catch (Exception e) {
            }
            if (!StringUtils2.isBlank(cs)) {
                editorBridge.liveStatus(code, cs);
            }
        }
    }

    @Override
    public void onFinished(UploadAttachment upload) {
        Note noteInfo = this.noteInfo;
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        // Marks the upload finished in the editor for this note's attachment, with the file size
        // from the video or the voice.
        if (StringUtils2.isEqual(upload.getId(), noteInfo.getEditorData().getId())) {
            String cid = upload.getAttachment().getCid();

            long fileLength = 0;
            if (upload.getAttachment().getAtt_video() != null) {
                fileLength = upload.getAttachment().getAtt_video().getFileLength();
            } else if (upload.getAttachment().getAtt_voice() != null) {
                fileLength = upload.getAttachment().getAtt_voice().getFileLength();
            }

            if (editorBridge != null) {
                editorBridge.openProgress(cid, 0, 1
                        , 0, fileLength);
            }
        }
    }

    @Override
    public void onProgress(UploadAttachment upload, int uploaded, int total) {
        Note noteInfo = this.noteInfo;
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        if (StringUtils2.isEqual(upload.getId(), noteInfo.getEditorData().getId())) {
            String cid = upload.getAttachment().getCid();

            // Only uploads for this note's editor data id reach the editor.
            updateAttachmentProgress(cid, total, uploaded);
        }
    }

    private void updateAttachmentProgress(String cid, int total, int uploaded) {
        if (editorBridge != null) {
            // openProgress takes total before uploaded, and the uploaded amount goes in twice.
            editorBridge.openProgress(cid, total, uploaded
                    , 1, uploaded);
        }

    }

    public void loadPraisedUserIds(String cid) {
        if (editorBridge != null) {
            // Reads the editor's mark times for the cid as a JSON long array and appends each
            // value to praisedUserIds. Values already there are added again, and parse failures
            // are ignored.
            editorBridge.getAllMarkTimeString(cid, new EditorEvent() {
                @Override
                public void onValue(String values) {
                    if (!StringUtils2.isBlank(values)) {
                        try {
                            long[] ids = JsonParser.getInstance().fromJson(values, long[].class);
                            if (ids != null && ids.length > 0) {
                                for (long id : ids) {
                                    NoteDetailFragment.getPraisedUserIds(NoteDetailFragment.this).add(id);
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onReplyResult(Bundle result) {
        // The child page is removed, the input hidden and the status bar restored. The result is
        // then handled as in onActivityResult for 65285.
        if (childFragment != null) {
            getChildFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.GONE);
        childFragment = null;
        attachmentContainer.setVisibility(View.GONE);
        if (AppRuntime.getInstance().hasThemeColor()) {
            StatusBarUtil.setThemedColor(activity.getWindow(), AppRuntime.getInstance().getThemeColor(), -1, true);
        } else {
            StatusBarUtil.setColor(activity.getWindow(), -1, true);
        }


        // 重置BottomView
        bottomBar.setVisibility(View.VISIBLE);
        // A null bundle means the input was cancelled.
        if (result == null) {
            replyInput.setHint(getString(R.string.reply_note_hint));
            currentReply = null;
            replyTarget = null;
        } else {
            if (noteInfo == null) {
                return;
            }
            final TopicReply reply = result.getParcelable("reply");
            // A result without a reply only forgets the target.
            if (reply == null) {
                replyTarget = null;
                return;
            }
            // currentReply is null for a new reply; when set, it is the reply being edited.
            if (currentReply == null) {
                if (replyTarget != null) {
                    // 在评论或其二级回复中查找回复对象，找不到时不添加
                    for (TopicReply items : replies) {
                        // item becomes the matching sub-reply, or else the top-level reply itself.
                        TopicReply item = null;
                        List<TopicReply> childReplies = items.getSecond_data();
                        if (items.getId() != replyTarget.getId() && childReplies != null) {
                            for (TopicReply reV : childReplies) {
                                if (reV.getId() == replyTarget.getId()) {
                                    item = reV;
                                    break;
                                }
                            }
                        }
                        if (item == null) {
                            item = items;
                        }
                        // A match files the new reply under this top-level reply. Answering a
                        // sub-reply also records whom it answers.
                        if (item.getId() == replyTarget.getId()) {
                            if (!item.equals(items)) {
                                TopicReply parent = new TopicReply();
                                parent.setReplyToUid(replyTarget.getCreater_id());
                                parent.setReplyToPuid(replyTarget.getCreaterPuid());
                                parent.setReplyToName(replyTarget.getCreater_name());
                                reply.setReplyTo(parent);
                            }

                            // The sub-reply list is created on first use.
                            if (items.getSecond_data() == null) {
                                items.setSecond_data(new ArrayList<TopicReply>());

                            }
                            items.getSecond_data().add(reply);
                            break;
                        }
                    }
                } else {
                    // A reply to the note gets parent id -1 and is placed by the current order.
                    reply.setParent_id(-1);
                    if (replyOrder.getOrders() == 0) {
                        replies.add(reply);
                    } else {
                        replies.add(0, reply);
                    }
                }

                // Only top-level replies raise the counts.
                if (replyTarget == null) {
                    replyCount++;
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
                        // After 200 ms, a list that fits the screen shows the footer. A scrolling
                        // list turns load-more off.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                        && !NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                    NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).setFooterShown(true);
                                } else {
                                    NoteDetailFragment.getRefreshLayout(NoteDetailFragment.this).setLoadMoreEnabled(false);
                                    NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).setFooterShown(false);
                                }
                            }
                        }, 200L);
                        if (replies.size() == 1) {
                            replyAdapter.setReplyExpanded(false);
                        } else {
                            replyAdapter.setReplyExpanded(true);
                        }
                    }
                }

                if (null != replyAdapter) {
                    replyAdapter.notifyDataSetChanged();
                }
            } else {
                // An edit copies the returned text, images, update text and mentions onto the
                // reply.
                currentReply.setContent(reply.getContent());
                currentReply.setImg_data(reply.getImg_data());
                currentReply.setUpdateText(reply.getUpdateText());
                currentReply.setAtTo(reply.getAtTo());
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    currentReply.setAttachment(reply.getAttachment());
                }
                if (null != replyAdapter) {
                    replyAdapter.notifyDataSetChanged();
                }
                replyInput.setHint(getString(R.string.reply_note_hint));
                currentReply = null;
                replyTarget = null;
            }
            // Attachments are registered again, and other screens are told that the note changed.
            initMediaLoader();
            EventBus.getDefault().post(new NoteEndingEvent(noteInfo, true));
        }
        // The draft hint is restored on the paths that reach this point.
        updateDraftHint();
    }

    private void refreshDetailList(boolean updateImageHint) {
        if (noteInfo == null) {
            return;
        }
        // Rebuilds every row from scratch.
        parcelables.clear();

        // Unless hideNoteInfo, the header (type 0), the content items and the attachment list come
        // first.
        if (!hideNoteInfo) {
            NoteHeadInfo infoHead = new NoteHeadInfo();
            infoHead.setPuid(noteInfo.getCreaterPuid());
            infoHead.setCreateName(noteInfo.getCreaterName());
            infoHead.setCreateTime(noteInfo.getUpdateTimeStr());
            infoHead.setReadCount(noteInfo.getReadCount() + "");
            infoHead.setHasDelete(0);
            infoHead.setHasEdit(0);
            infoHead.setOpenedState(noteInfo.getOpenedState());
            infoHead.setUpdateTime(noteInfo.getUpdateTimeStr());

            String js = "";
            try {
                js = JsonParser.getInstance().toJson(infoHead);
            } catch (Exception e) {
            }

            Logger.debug("HtmlEditor", "json字符串：:" + js);
            NoteDetailHeader header = new NoteDetailHeader(0);
            header.setmNote(noteInfo);
            parcelables.add(header);
            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(noteInfo);
            // A trailing blank text item is dropped, so no empty row closes the content.
            if (!contentItems.isEmpty()) {
                Parcelable parcelable = contentItems.get(contentItems.size() - 1);
                if (parcelable instanceof NoteText) {
                    if (StringUtils2.isBlank(((NoteText) parcelable).getText().trim())) {
                        contentItems.remove(parcelable);
                    }
                }
            }

            parcelables.addAll(contentItems);
            ArrayList<Attachment> attachments = noteInfo.getAttachment();
            if (attachments != null) {
                AttachmentList attachmentList = new AttachmentList();
                attachmentList.setAttachmentList(attachments);
                parcelables.add(attachmentList);
            }
        }

        // The reply header (type 1) and the replies are added only when updateImageHint is false.
        if (!updateImageHint) {
            NoteDetailHeader header = new NoteDetailHeader(1);
            header.setmNote(noteInfo);
            parcelables.add(header);
        }
        if (!updateImageHint) {
            if (replies != null && !replies.isEmpty())
                addRepliesToList();
        }

        if (null != replyAdapter) {
            replyAdapter.notifyDataSetChanged();
        }
    }

    private int findReplyPosition(List<Parcelable> datas) {
        // Index of the first reply row whose id is highlightReplyId, or -1 when none matches.
        for (int index = 0; index < datas.size(); index++) {
            Parcelable p = datas.get(index);
            if (p instanceof TopicReply) {
                if (((TopicReply) p).getId() == highlightReplyId) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * 65281 is also the code openLoginInfo(uid, puid) starts with.
     */
    public static final int REQUEST_CODE_BASE = 65281;

    /**
     * Deletes one reply by uuid (loader 6) and takes it out of the local lists.
     */
    public class ReplyDeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public TopicReply targetReply;

        public ReplyDeleteLoaderCallbacks(TopicReply reply) {
            this.targetReply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            switch (id) {
                case 6:
                    loader = new DepDataLoader(getHostActivity(NoteDetailFragment.this), args, String.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed and the loading view hidden before the result is read.
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(6);
            getHeaderView(NoteDetailFragment.this).setVisibility( View.GONE);
            // On result 1 the topic list refreshes and the server message shows.
            if (data.getResult() == 1) {
                TopicListRefresher.getInstance().refresh();
                ToastUtils.show(getHostActivity(NoteDetailFragment.this), data.getMsg());
                int index = 0;
                while (index < getReplies(NoteDetailFragment.this).size() + getRepliesLoaded(NoteDetailFragment.this)) {
                    TopicReply topicReply = (TopicReply) getReplies(NoteDetailFragment.this).get(index);
                    if (topicReply.getId() == this.targetReply.getId()) {
                        getReplies(NoteDetailFragment.this).remove(index);
                        // A top-level match is removed, lowers the note's reply count (not below
                        // 0) and lowers replyTotal.
                        if (getNote(NoteDetailFragment.this).getReply_count() > 0) {
                            getNote(NoteDetailFragment.this).setReply_count(getNote(NoteDetailFragment.this).getReply_count() - 1);
                        }
                        decrementReplyTotal(NoteDetailFragment.this);
                        notifyRepliesChanged();
                        EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this),true));
                        return;
                    }
                    // Otherwise the reply's sub-replies are searched; a match there only leaves
                    // that list. In both cases the rows are rebuilt and a NoteEndingEvent is
                    // posted.
                    int innerIndex = 0;
                    while (topicReply.getSecond_data() != null && innerIndex < topicReply.getSecond_data().size()) {
                        if (((TopicReply) topicReply.getSecond_data().get(innerIndex)).getId() == this.targetReply.getId()) {
                            topicReply.getSecond_data().remove(innerIndex);
                            notifyRepliesChanged();
                            EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this),true));
                            return;
                        }
                        innerIndex++;
                    }
                    index++;
                }
                return;
            }
            // A blank error message is replaced by a default text.
            String errorMsg = data.getErrorMsg();
            if (StringUtils2.isBlank(errorMsg)) {
                errorMsg = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
            }
            ToastUtils.show(getHostActivity(NoteDetailFragment.this), errorMsg);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> arg0) {
        }
    }
    public int startIndex;
    public boolean isLoading;
    public ClickHandler clickHandler = new ClickHandler();
    public boolean isFirstShow = true;
    public int offsetY = 0;
    public int page = 1;
    public boolean isReplyShown = false;
    public int replyPosition = -1;
    @Override
    public void onUrlLoaded(String url) {
    }

    private void openEditNote(int editPos, Note mNote) {
        // Nothing happens for a missing note or one in edit status 2.
        if (mNote == null || (mNote != null && mNote.getEditStatus() == 2)) {
            return;
        }
        Intent modifyPostAct = new Intent(this.getActivity(), CreateNoteActivity.class);
        modifyPostAct.putExtra("editMode", true);
        modifyPostAct.putExtra("editPos", editPos);
        // The note reaches CreateNoteActivity through NoteCache under "note", in edit mode at
        // editPos.
        NoteCache.getInstance().put("note", mNote);
        modifyPostAct.putExtra("isCooperateNote", mNote.getCategory() == 1);
        if (mNote.getCategory() == 1) {
            modifyPostAct.putExtra("canChangeFolder", false);
            modifyPostAct.putExtra("editorName", noteInfo.getNotebookName());
        }
        modifyPostAct.putExtra("focusPosition", focusPosition);
        modifyPostAct.putExtra("isPersonGroupDynamic", isLoadingMore2);
        // External-edit and sync types pass their content type; sync also passes its URL.
        if (contentType == AppConstants.TYPE_EXTERNAL_EDIT) {
            modifyPostAct.putExtra(AppConstants.KEY_CONTENT_TYPE, contentType);
        }
        if (contentType == AppConstants.TYPE_NOTE_SYNC) {
            modifyPostAct.putExtra(AppConstants.KEY_CONTENT_TYPE, contentType);
            modifyPostAct.putExtra("noteSyncUrl",noteSyncUrl);
        }
        modifyPostAct.putExtra("loadType", loadType);
        // 65284 closes this screen when the editor returns.
        startActivityForResult(modifyPostAct, 65284);
    }

    private void fillEditorContent(final boolean isInitodConfirm, final ValueCallback<String> callBack) {
        // Loads the content of the teaching plan, the lesson plan or the note, in that order of
        // priority. The body goes through setEditorHtml, then the header JSON and the escaped
        // title follow.
        if (teachPlanData != null) {                                            //备授课
            TeachPlan plan = teachPlanData.getPlan();
            String title = plan.getTitle();
            if (!StringUtils2.isEmpty(title)) {
                // Newlines become <br> and single quotes become &apos; in the title passed to
                // the editor.
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            // buildNoteHeadInfo also replaces headInfo.
            String info = buildNoteHeadInfo();
            if (editorBridge != null) {
                // Each branch sets the editor only when the bridge exists.
                setEditorHtml(plan.getContent(), isInitodConfirm, callBack);
                if (!StringUtils2.isEmpty(info)) {
                    editorBridge.setNoteHtml(info);
                }
                if (!StringUtils2.isEmpty(title)) {
                    editorBridge.setTitle(title);
                }
            }
        } else if (lessonPlan != null) {                                         //备课
            String title = lessonPlan.getName();
            if (!StringUtils2.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            String info = buildNoteHeadInfo();
            if (editorBridge != null) {
                setEditorHtml(lessonPlan.getTeachPlanContent(), isInitodConfirm, callBack);
                if (!StringUtils2.isEmpty(info)) {
                    editorBridge.setNoteHtml(info);
                }
                if (!StringUtils2.isEmpty(title)) {
                    editorBridge.setTitle(title);
                }
            }
        }else if (noteInfo != null && noteInfo.getEditorData() != null) {
            String title = noteInfo.getEditorData().getTitle();
            if (!StringUtils2.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            String info = buildNoteHeadInfo();

            if (editorBridge != null) {
                setEditorHtml(noteInfo.getEditorData().getContent(), isInitodConfirm, callBack);
                if (!StringUtils2.isEmpty(info)) {
                    editorBridge.setNoteHtml(info);
                }
                if (!StringUtils2.isEmpty(title)) {
                    editorBridge.setTitle(title);
                }
            }
            // For a note, the attachments also go to the presenter.
            attachmentPresenter.setAttachments(noteInfo.getAttachment());
        }
    }

    private void setEditorHtml(String content, boolean isInitodConfirm, ValueCallback<String> callBack) {
        // Empty content skips the editor, and only updateViews runs.
        if (!StringUtils2.isEmpty(content)) {
            Note note = new Note();
            note.setContent(content);
            // HTML escaping is off, so tags reach the page as they were written.
            String json = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(note);
            if (!StringUtils2.isEmpty(json)) {
                // Escaped and raw CR/LF become spaces, &quot; gets an extra backslash, and single
                // quotes and U+2028 are replaced, because each of these would break the script
                // string passed to the web view.
                json = json.replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ")
                        .replaceAll("\r", " ").replaceAll("\\&quot;", "\\\\&quot;").replaceAll("'", "&apos;")
                        .replaceAll("\\u2028", " ");  //替换html代码中含有分隔符的情况
                // setNoteContent receives the escaped JSON and the callback.
                editorBridge.setNoteContent(json, callBack);
            } else {
                // An empty JSON result also falls back to updateViews.
                updateViews(isInitodConfirm);
            }
        } else {
            updateViews(isInitodConfirm);
        }
    }

    public void previewImage(int curIndex, NoteImage noteImage) {
        if (noteInfo == null)
            return;
        // Opens the viewer on every image of the note's content, with positions set 0 to n-1.
        ContentItems contentItems = new ContentItems(activity);

        contentItems.setContentText(noteInfo);
        List<NoteImage> imageUrls = contentItems.getNoteImages();
        ArrayList<TopicImage> images = new ArrayList<>();
        int curPos = 0;
        for (int i = 0; i < imageUrls.size(); i++) {
            NoteImage imgUrl = imageUrls.get(i);
            imgUrl.setPosition(i);
            String localPath = noteImage.getLocalPath();
            String localPath2 = imgUrl.getLocalPath();
            // The start index is the image that matches noteImage by local path, or else by URL.
            // When nothing matches, it stays 0.
            if (!TextUtils.isEmpty(localPath)) {
                if (!TextUtils.isEmpty(localPath2)) {
                    if (localPath.equals(localPath2))
                        curPos = i;
                }
            } else {
                String imgUrl1 = noteImage.getImgUrl();
                String imgUrl2 = imgUrl.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl1) && !TextUtils.isEmpty(imgUrl2)) {
                    if (imgUrl1.equals(imgUrl2) )
                        curPos = i;
                }
            }
            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(imgUrl.getImgUrl());
            // A local path is kept only when its file exists.
            File localFile = TextUtils.isEmpty(localPath2) ? null : new File(localPath2);
            if (localFile != null && localFile.exists()) {
                topicImage.setLocalPath(localPath2);
            } else {
                topicImage.setLocalPath(null);
            }
            topicImage.setUploadOriginal(imgUrl.isUploadOriginal());
            topicImage.setCode(imgUrl.getCode());
            topicImage.setPosition(i);
            images.add(topicImage);
        }
        // A negative curIndex takes the index found above.
        if (curIndex < 0)
            curIndex = curPos;

        // Viewer options are applied before the viewer starts with the animation flag.
        setImagePreviewConfig(images);
        TopicImageViewerActivity.startViewerWithAnim(getContext(), images, curIndex,true);

    }

    private void openGroupReport(String type, long noteId, String noteidStr) {
        // The report screen gets the user's uid and puid, the type and the source id as a number
        // and as text.
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle args = new Bundle();
        args.putString("uid", AccountManager.getInstance().getAccount().getUid());
        args.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        args.putString("type", type);
        args.putLong("sourceId", noteId);
        args.putString("sourceIdstr", noteidStr);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    private void loadReplyAttachments(List<TopicReply> replies) {
        // Each reply's attachments go to attachmentManager, which calls adapterListener when data
        // changes.
        if (replies != null) {
            for (TopicReply reply : replies) {
                attachmentManager.addAttachments(reply.getAttachment());
            }
        }
    }

    private void saveToCloudDisk(CloudDiskFile1 file) {
        // Nothing happens once the activity is destroyed.
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }
        CloudParams params=new CloudParams();
        params.setCloudDiskFile(file);
        // The cloud disk opens through the router's ICloudDiskService with the file.
        ARouter.getInstance().navigation(ICloudDiskService.class).openCloudDisk(activity,params);

    }

    public void resumeAfterSubmit(SubmitCallback taskCallback){
        // Only for a submitted plan after its first load while attached: the callback completes
        // and the tips dialog shows.
        if (contentType == AppConstants.TYPE_PLAN_SUBMIT&& !isFirstLoad2&&isAttached) {
            taskCallback.onComplete();
            showTeachPlanTipsDialog();
        }
    }
    
	private void showReply(TopicReply reply,TopicReply replyTarget)
	{
		// Opens the input to change the reply, with no target and no scroll.
		showReplyAt(reply, replyTarget, -1);
	}
	private void showReplyAt(TopicReply reply,TopicReply replyTarget, int position)
	{
		// loading is set, and the reply and target are kept for the result handling.
		setLoading(true);
		this.currentReply = reply;
		this.replyTarget = replyTarget;
		// The input type is 1 when the reply has images, else 0.
		List<TopicImage> listImg = reply.getImg_data();
		if(listImg!=null&&listImg.size()>0)
			showReplyInput(1,position);
		else
			showReplyInput(0,position);
	}

	@Override
	public void onAttachmentClick(final Attachment attachment, final int top) {

		// Taps within 500 ms of lastClickTime, or during a pull refresh, are ignored.
		if ((System.currentTimeMillis() - lastClickTime) < 500) {
	        return;
	    }
		if (refreshLayout.getCurrentRefreshStatus()==NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
	        return;
	    }
		handler.post(new Runnable() {
			
			@Override
			public void run() {
			 	float scale = getWebView(NoteDetailFragment.this).getScale();
			 	// top is in page units and is scaled by the zoom, then moved by the web view's
			 	// screen y minus 40 dp. Example: top 300 at scale 2, view at y 200, 40 dp = 120
			 	// px, gives 600 + 80 = 680.
			 	int y = (int)(top*scale);
			 	int[] loc = new int[2];
			 	getWebView(NoteDetailFragment.this).getLocationOnScreen(loc);
			 	y += (loc[1] - DensityUtils.dp2px(getHostActivity(NoteDetailFragment.this), 40));
			 	if(y<0){
			 		y = 0;
			 	} 
			 	
			 	// A known live status is copied into the chat course before the toolbar shows.
			 	LiveStatus liveStatus = getLiveStatus(attachment);
				if (liveStatus != null) {
					AttChatCourse chatCourse = attachment.getAtt_chat_course();
					if (chatCourse != null) {
						chatCourse.setLiveStatus(liveStatus);
					}
					
				}
			 	
				// The toolbar popup is kept, so a pull refresh can dismiss it.
				setPopupWindow(NoteDetailFragment.this, AttachmentForwarder.showToolbarIfAllowed(getWebView(NoteDetailFragment.this), attachment,y,getHostActivity(NoteDetailFragment.this)));
			}
		});
	}
	@Override
	public void saveFileAsync(final String path, final String name) {
		// Downloads only when the activity exists, the fragment is resumed and the network is up.
		if (ImageLoader2.isDestroyed(activity)) {
            return;
        }
		if (!isResumed()) {
	        return;
	    }
		if (!NetworkUtils2.isNetworkAvailable(activity)) {
		        return;
		    }
		new AsyncTask<Void,Void,Void>(){

			@Override
			public Void doInBackground(Void... params) {
				// The download runs on the thread pool.
				HttpUtils.download(path);
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The child page hears that the file was saved, if it and the web view still
				// exist.
				if (getPresenter(NoteDetailFragment.this)!=null&&getWebView(NoteDetailFragment.this)!=null) {
					getPresenter(NoteDetailFragment.this).onFileSaved(name);
				}
				
			}
		
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	public void seekVideo(int posotion, String src) {
		// The page gives seconds, and videoView takes milliseconds.
		videoView.seekTo(posotion*1000);
	}

	public void previewImages(int curIndex, List<String> imageUrls) {
		
		// Turns the page's image list into viewer images, looking up stored images where it can.
		if (imageUrls == null) {
            return;
        }
		List<TopicImage> images = new ArrayList<TopicImage>();
		for (int i=0,len=imageUrls.size();i<len;i++) {
			String string = imageUrls.get(i);
			NoteImage _image = null;
			// Only http URLs on the elnoren.com host are rewritten and looked up in the image
			// table; other http URLs become plain URL images.
			if (string.startsWith("http")) {
				if (string.contains("elnoren.com")) {
					// The first size token such as 1080_720 or 480_320cQ50 (two numbers of at
					// least two digits joined by an underscore, with optional suffix letters)
					// becomes "origin" before the lookup.
					String pattern = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
					Pattern r = Pattern.compile(pattern);
					Matcher match = r.matcher(string);
					string = match.replaceFirst("origin");
					_image = NoteImageDao.getInstance(getActivity()).findByUrl(string);
				}
				if (_image==null) {
					_image = new NoteImage();
					_image.setImgUrl(string);
				}
			}else {
				if (string.startsWith("file://")){
					string = string.replaceFirst("file://","");
				}
				_image = NoteImageDao.getInstance(getActivity()).findByLocalPath(string);
				if (_image==null) {
					_image = new NoteImage();
					// An absolute path becomes a local image, and anything else a URL.
					if (string.startsWith("/")) {
						_image.setLocalPath(string);
					}else {
						_image.setImgUrl(string);
					}
				}
			}
			TopicImage topicImage = new TopicImage();
			topicImage.setImgUrl(_image.getImgUrl());
			String localPath = _image.getLocalPath();
			File localFile = TextUtils.isEmpty(localPath) ? null : new File(localPath);
			// A local path is kept only when its file exists.
			if(localFile!=null&&localFile.exists()){
		        topicImage.setLocalPath(localPath);
		    }else{
		        topicImage.setLocalPath(null);
		    }
			topicImage.setUploadOriginal(_image.isUploadOriginal());
			topicImage.setCode(_image.getCode());
			topicImage.setPosition(i);
			images.add(topicImage);
		}
		setImagePreviewConfig(images);
        // The viewer returns with 65315, which onActivityResult passes to replaceLocalImages.
        TopicImageViewerActivity.startViewerFromFragment(this, images, curIndex,true,65315);
	}
	@Override
	public void onTagClick(String tagName) {
		
	}
	@Override
	public boolean canGoBack() {
		return false;
	}
	@Override
	public void onScrollChanged(int scrollY, int maxScrollY) {
		
	}
	@Override
	public void onAuthorClick(String uid) {
		
	}
	@Override
	public void onRefreshDone() {
	}
	@Override
	public void setFullscreen(boolean isFull) {
	}

    public void onTopicLoaded() {
    }

    public void onNoteLoaded(String note, boolean isContent) {
    }

    @Override
    public void onShareReady(String filename, String content, String imgUrl) {
    }

    @Override
    public void onReplyPosted() {
    }

    @Override
    public void setPraised(boolean isPraised) {
    }
    @Override
    public void onReplyFailed() {
    }
    @Override
    public void onReplyDeleted(TopicReply reply) {
    }
    
    @Override
    public void onAttachmentSaved(Attachment attachment, String localUrl) {
    }

    public void setEditable(boolean editable) {
    }

    @Override
    public void onPageChanged(int curPosition) {
    }

    @Override
    public void onImagesPicked(List<String> pickedImages, int pageNum) {
    }

    @Override
    public void onImageUrlLoaded(String url) {
    }
    @Override
    public boolean onRefreshStart(NoteDetailRefreshLayout noteDetailRefreshLayout) {
        return false;
    }

    @Subscribe
    public void openLive(LiveMessageEvent event) {
    }
	public final class ClickHandler implements View.OnClickListener {
		public ClickHandler() {
		}

		@Override
		public void onClick(View v) {

			// Dispatches taps by view id or by view instance, in the order below.
			int id = v.getId();
			if (id == R.id.btnLeft) {
				getHostActivity(NoteDetailFragment.this).onBackPressed();
			} else if (id == R.id.viewReload) {
				getEmptyView(NoteDetailFragment.this).setVisibility(View.GONE);
				// Reload hides the empty view and loads the replies again.
				reloadReplies(NoteDetailFragment.this);
			} else if (id == R.id.btnPraise || v == getPraiseButton(NoteDetailFragment.this)) {
				// The praise button praises the note or takes the praise back.
				refreshReplyList(NoteDetailFragment.this);
			} else if (id == R.id.rlTakePhoto) {
				loadReplies(NoteDetailFragment.this);
			} else if (v == getShareButton(NoteDetailFragment.this)) {
				dismissReplyPopup(NoteDetailFragment.this);
			} else if (v == getTitleView2(NoteDetailFragment.this)) {
				applyViewMode(NoteDetailFragment.this, -1);
			} else if (id == R.id.btnSelectImage) {
				updateReplyPosition(NoteDetailFragment.this, 1,-1);
			} else if (id == R.id.rlLoadAll) {
				resetStateFor(NoteDetailFragment.this);
			} else if (v == getTitleView3(NoteDetailFragment.this)) {
			    // Plan and read-only modes keep the title tap inert; otherwise it opens the class
			    // tasks.
			    if (getMode(NoteDetailFragment.this)== AppConstants.TYPE_PLAN_DETAIL||getMode(NoteDetailFragment.this) == AppConstants.TYPE_PLAN_LIST||getMode(NoteDetailFragment.this)==
						AppConstants.TYPE_PLAN_SUBMIT||getMode(NoteDetailFragment.this)==AppConstants.TYPE_READ_ONLY) {
					return;
				}
				updateReplyPosition(NoteDetailFragment.this, getClassId(NoteDetailFragment.this), getSessionId(NoteDetailFragment.this));
			} else if (v == getRewardButton(NoteDetailFragment.this)) {
				updateReplyPosition(NoteDetailFragment.this, 3,-1);
			} else if(id == R.id.mission_control){
				// The cast control reloads everything while status is 1, and otherwise hides the
				// controller.
				if(getScreenCastState(NoteDetailFragment.this) == 1) {
					reloadAll(NoteDetailFragment.this);
				} else {
					setMenuVisible(NoteDetailFragment.this, false);
				}
			} else if (id == R.id.reply_bg){
				if (getDetailHelper(NoteDetailFragment.this) != null) {
					getDetailHelper(NoteDetailFragment.this).onBackPressed();
				}
            }
		}
	}
    public boolean canShare;
    public int currentIndex;
    public int loadedPage = 1;
    public float scale;
    public TextView notebookNameView;


    /**
     * Loader 15 deletes the note.
     */
    public class DeleteNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public DeleteNoteLoaderCallbacks() {
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                return new NoteInfoLoader(getHostActivity(NoteDetailFragment.this), args, NoteInfo.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // The loader is destroyed and the loading view hidden before the result is read.
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(15);
            getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
            if (ImageLoader2.isDestroyed(getHostActivity(NoteDetailFragment.this))) {
                return;
            }
            if (data.getResult() == 1) {
                // On result 1 the local copy is removed when the user created it, then
                // NoteDeletedEvent is posted and the screen closes.
                if (StringUtils2.isEqual(AccountManager.getInstance().getAccount().getUid(), getNote(NoteDetailFragment.this).getCreaterId())) {
                    getNoteStore(NoteDetailFragment.this).delete(getNote(NoteDetailFragment.this));
                }
                EventBus.getDefault().post(new NoteDeletedEvent(getNote(NoteDetailFragment.this)));
                getHostActivity(NoteDetailFragment.this).finish();
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils2.isBlank(errorMsg)) {
                    errorMsg = "删除失败,请稍后重试！";
                }
                ToastUtils.show(getHostActivity(NoteDetailFragment.this), errorMsg);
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
            // Nothing is touched once the activity is destroyed.
            if (ImageLoader2.isDestroyed(getHostActivity(NoteDetailFragment.this))) {
                return;
            }
            if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                getRefreshLayout(NoteDetailFragment.this).finishRefresh();
            }
            // Loader 1 is destroyed, so loadNote can start a fresh one.
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(1);
            // Marks the note part of a pull refresh as answered (isPendingLoad).
            setBackPressed(NoteDetailFragment.this, true);
            if (data.getResult() == 1 && data.getData() != null) {
                NoteInfo info = data.getData();
                if (info != null) {
                    setNoteInfo(NoteDetailFragment.this, info);
                    // The note's cid and title become the screen's.
                    refreshContent2(NoteDetailFragment.this);

                }
                // The read count is kept for bindNote, then refreshNote(false) draws the note.
                setReplyCountShown(NoteDetailFragment.this, info.getReadPersonCount());
                refreshNoteFor(NoteDetailFragment.this, false);
                // From these entries the title shows the notebook name, or the root name for a
                // note without a notebook.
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
                // Replies load here only when AppConfig.autoLoadReplies is set.
                if (AppConfig.autoLoadReplies) {
                    refreshReplies(NoteDetailFragment.this);
                }
                EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this), false));
            } else {
                // Failure: the loading and empty views hide, and the error text comes from the
                // server or a default.
                getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
                getEmptyView(NoteDetailFragment.this).setVisibility(View.GONE);
                String errorMsg = data.getErrorMsg();
                if (StringUtils2.isEmpty(errorMsg)) {
                    errorMsg = "笔记正文加载失败了";
                }
                String msg = data.getMsg();
                if (!StringUtils2.isBlank(msg)) {
                    try {
                        // A message JSON with deleted 1 shows the error, posts NoteDeletedEvent
                        // with this note id as cid and closes.
                        int deleted = new JSONObject(msg).optInt("deleted", 0);
                        if (deleted == 1) {
                            ToastUtils.show(getHostActivity(NoteDetailFragment.this), errorMsg);
                            if (getNote(NoteDetailFragment.this) == null) {
                                setNoteInfo(NoteDetailFragment.this, new NoteInfo());
                            }
                            getNote(NoteDetailFragment.this).setCid(getNoteCid(NoteDetailFragment.this));
                            EventBus.getDefault().post(new NoteDeletedEvent(getNote(NoteDetailFragment.this)));
                            getHostActivity(NoteDetailFragment.this).finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 正文加载失败时使用本地保存的笔记
                Note note = getNoteStore(NoteDetailFragment.this).getNote(getNoteCid(NoteDetailFragment.this));
                // A local copy not in edit status 2 is shown through bindNote.
                if (note != null && note.getEditStatus() != 2) {
                    setNote(NoteDetailFragment.this, note);
                    // Any status other than 0 also starts a sync of the note.
                    if (note.getEditStatus() != 0) {
                        NoteSyncManager.getInstance(getHostActivity(NoteDetailFragment.this)).syncNote(note.getCid(), (TaskCallback) null);
                    }
                } else {
                    ToastUtils.show(getHostActivity(NoteDetailFragment.this), errorMsg);
                }
                // During a pull refresh, the refresh ends once both the note and the replies have
                // answered; the flags are then cleared.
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

    public class RewardListTask extends AsyncLoader<String, Void, TDataList<RewardListUserBean>> {

        @Override
        public boolean onPreExecute() {
            // Skipped while finishing or already running.
            if (NoteDetailFragment.this.isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            // Offline, onPostExecute(null) runs directly and the task stops.
            if (!NetworkUtils2.isNetworkAvailable(getHostActivity(NoteDetailFragment.this))) {
                LogUtils.d("无网络");
                onPostExecute(null);
                return false;
            }
            return true;
        }

        @Override
        public TDataList<RewardListUserBean> doInBackground(String... params) {
            // The JSON is parsed by hand into a TList. An empty response gives result 0 with an
            // error message.
            try {
                String rsp = HttpUtils.get(params[0]);
                TDataList<RewardListUserBean> rewardList = new TDataList<>();
                if (StringUtils2.isEmpty(rsp)) {
                    rewardList.setResult(0);
                    rewardList.setErrorMsg("数据加载失败了");
                } else {
                    JSONObject jsonObject = new JSONObject(rsp);
                    int result = jsonObject.optInt("result");
                    rewardList.setResult(result);
                    if (result == 1) {
                        TList<RewardListUserBean> list = new TList<>();
                        List<RewardListUserBean> users = new ArrayList<>();

                        JSONObject data = jsonObject.optJSONObject("data");
                        list.setAllCount(data.optInt("allCount"));
                        list.setPageCount(data.optInt("pageCount"));
                        JSONArray jsonArray = data.getJSONArray("list");
                        // Each entry becomes a RewardListUserBean with its uid, name, fid, photo,
                        // puid, school, sex and fee.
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
            return null;
        }

        @Override
        public void onPostExecute(TDataList<RewardListUserBean> result) {
            // null (an exception or offline) changes nothing.
            if (result == null) {
                return;
            }
            if (result.getResult() == 1) {
                List<RewardListUserBean> list = result.getData().getList();
                // Names are joined by "、", and the last separator is removed.
                StringBuilder nameStr = new StringBuilder();
                for (RewardListUserBean entity : list) {
                    nameStr.append(entity.getName());
                    nameStr.append("、");
                }
                if (nameStr.length() > 0) {
                    nameStr.deleteCharAt(nameStr.length() - 1);
                }
                // More than 3 rewarders adds a suffix: three names of 5 show the names plus the
                // suffix.
                if (result.getData().getAllCount() > 3) {
                    nameStr.append("等");
                }
                if (getReplyAdapter(NoteDetailFragment.this) != null) {
                    getReplyAdapter(NoteDetailFragment.this).setReplyPosition(nameStr.toString(), result.getData().getAllCount());
                    getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Routes the note body's actions to the fragment: editor, reward list, more replies, reset,
     * author info, delete with confirmation, report and reward.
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
            // Nothing is deleted when the note was opened read-only.
            if (getCurrentIndex(NoteDetailFragment.this) == AppConstants.FROM_READ_ONLY) {
                return;
            }
            // Confirming deletes the note through resetAndReload.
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
            if (noteInfo == null) {
                return;
            }
            // The note is reported as "note" with id 0 and its cid as text.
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
            // The loader is destroyed and the adapter's loading ends before the result is read.
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(2);
            getReplyAdapter(NoteDetailFragment.this).stopLoading();
            // Marks the reply part of a pull refresh as answered (isReplyPending).
            setRefreshing(NoteDetailFragment.this, true);
            setVisibleToUser(NoteDetailFragment.this, false);
            if (data.getResult() == 1) {
                // replyPage takes the page count for now, currentPage the page asked for, and
                // lastPage the page count.
                setPageCount(NoteDetailFragment.this, data.getData().getPageCount());
                setLoadedPage(NoteDetailFragment.this, replyPage);
                setTopPage(NoteDetailFragment.this, data.getData().getPageCount());
                // From a course, the first page sets 8 in the adapter, and later pages set the
                // total and 0.
                if (getCurrentIndex(NoteDetailFragment.this) == AppConstants.FROM_COURSE && getReplyAdapter(NoteDetailFragment.this) != null) {
                    if (getCurrentPage(NoteDetailFragment.this) == 1) {
                        getReplyAdapter(NoteDetailFragment.this).updateReplyCount(8);
                    } else {
                        getReplyAdapter(NoteDetailFragment.this).updateViewCount(data.getData().getAllCount());
                        getReplyAdapter(NoteDetailFragment.this).updateReplyCount(0);
                    }
                }
                List<TopicReply> list = data.getData().getList();
                if (list != null) {
                    // A reload clears the old replies before the page is added.
                    if (isReloading(NoteDetailFragment.this)) {
                        setScrolling(NoteDetailFragment.this, false);
                        getReplies(NoteDetailFragment.this).clear();
                    }
                    // The server total is taken while the list is empty and stays the note's count
                    // as later pages come in.
                    if (getReplies(NoteDetailFragment.this).isEmpty()) {
                        setReplyTotal(NoteDetailFragment.this, data.getData().getAllCount());
                    }
                    // 去掉已经加载过的评论
                    for (int i = 0; i < getReplies(NoteDetailFragment.this).size(); i++) {
                        TopicReply o = (TopicReply) getReplies(NoteDetailFragment.this).get(i);
                        // Each already-loaded reply removes at most one match from the new page.
                        for (int j = 0; j < list.size(); j++) {
                            TopicReply topicReply = list.get(j);
                            if (o.getId() == topicReply.getId()) {
                                list.remove(j);
                                break;
                            }
                        }
                    }
                    // Attachments are registered before the replies join the list.
                    addReplies(NoteDetailFragment.this, list);
                    getReplies(NoteDetailFragment.this).addAll(list);
                }
                // Rows are rebuilt and the reply part redrawn.
                updateHeaderViews(NoteDetailFragment.this);
                // Ends a reload and the first-load state.
                clearReplyCache();
                // replyPage becomes the next page: page 1 of 3 leaves replyPage at 2, and page 3
                // of 3 leaves it at 3.
                if (getCurrentPage(NoteDetailFragment.this) < getTopPage(NoteDetailFragment.this)) {
                    setPageCount(NoteDetailFragment.this, getCurrentPage(NoteDetailFragment.this) + 1);
                }
            } else {
                // A failed reload ends without clearing the list.
                if (isReloading(NoteDetailFragment.this)) {
                    setScrolling(NoteDetailFragment.this, false);
                    setLoadingState(NoteDetailFragment.this, false);
                }
                String text = data.getMsg();
                if (StringUtils2.isEmpty(text)) {
                    text = "评论加载失败";
                }
                ToastUtils.show(getHostActivity(NoteDetailFragment.this), text);
                // The adapter shows the load failure.
                getReplyAdapter(NoteDetailFragment.this).stopLoading();
                getReplyAdapter(NoteDetailFragment.this).showLoadFailed();
            }

            // During a pull refresh, the refresh ends once both parts have answered.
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
            // With isScrollToReply set, the list jumps once to the first reply row: 30 rows with
            // 12 reply rows give position 18. The flag then clears.
            if (isEditable(NoteDetailFragment.this)) {
                int i = getReplyAdapter(NoteDetailFragment.this).getItemCount() - countAllReplies(NoteDetailFragment.this);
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
            // The loader is destroyed and the loading view hidden before the result is read.
            getLoaderManagerOf(NoteDetailFragment.this).destroyLoader(12);
            getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // The record becomes scrollOffset and the total becomes orderIndex.
                setScrollOffset(NoteDetailFragment.this, data.getData().getRecord());
                setOrderIndex(NoteDetailFragment.this, data.getData().getAllCount());
                // The next page is (loaded + offset) / 20 + 1, so 45 counted gives page 3.
                setPageCount(NoteDetailFragment.this, (getReplies(NoteDetailFragment.this).size() + getRepliesLoaded(NoteDetailFragment.this)) / 20 + 1);
                setLoadedPage(NoteDetailFragment.this, getCurrentPage(NoteDetailFragment.this));
                reloadReplies(NoteDetailFragment.this);
            } else {
                // -1 returns isDelete with the reply and message ids to the caller and goes back.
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
                    ToastUtils.show(getHostActivity(NoteDetailFragment.this), errorMessage);
                    getHostActivity(NoteDetailFragment.this).onBackPressed();
                } else {
                    // Other failures show the empty view, which refreshes on tap, and still load
                    // replies from offset 0.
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
                    ToastUtils.show(getHostActivity(NoteDetailFragment.this), msg);
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {

        }
    }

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
            // On result 1 the reply's praise flag and count flip by one.
            if (data.getResult() == 1) {
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    if (getReplyAdapter(NoteDetailFragment.this) != null) {
                        getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
                    }
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    if (getReplyAdapter(NoteDetailFragment.this) != null) {
                        getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
                    }
                }
            }
            // The loading view hides whatever the result.
            getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }
    }



    /**
     * Accessors used by the loader callbacks and listeners.
     */
    public static Activity getHostActivity(NoteDetailFragment fragment) {
        return fragment.activity;
    }


    public static Handler getUiHandler(NoteDetailFragment fragment) {
        return fragment.handler;
    }


    public static NoteInfo getNoteInfo(NoteDetailFragment fragment) {
        return fragment.noteInfo;
    }

    public static PptPlayer accessPptPlayer(NoteDetailFragment fragment) {
        return fragment.pptPlayer;
    }



    public static NoteDetailAdapter getReplyAdapter(NoteDetailFragment fragment) {
        return fragment.replyAdapter;
    }

    public static AttachmentCache getApiCache(NoteDetailFragment fragment) {
        return fragment.apiCache;
    }

    public static int getCurrentPage(NoteDetailFragment fragment) {
        return fragment.currentPage;
    }

    public static HtmlEditorBridge getEditorBridge(NoteDetailFragment fragment) {
        return fragment.editorBridge;
    }

    public static View getEmptyView(NoteDetailFragment fragment) {
        return fragment.emptyView;
    }

    public static View getHeaderView(NoteDetailFragment fragment) {
        return fragment.headerView;
    }


    public static LoaderManager getLoaderManagerOf(NoteDetailFragment fragment) {
        return fragment.loaderManager;
    }

    public static View getLoadingView(NoteDetailFragment fragment) {
        return fragment.loadingView;
    }

    public static int getMode(NoteDetailFragment fragment) {
        return fragment.mode;
    }

    public static NoteDbHelper getNoteStore(NoteDetailFragment fragment) {
        return fragment.noteDataManager;
    }

    public static NoteReplyOrder getOrderSetting(NoteDetailFragment fragment) {
        return fragment.replyOrder;
    }

    public static Button getPraiseButton(NoteDetailFragment fragment) {
        return fragment.praiseButton;
    }

    public static NoteDetailRefreshLayout getRefreshLayout(NoteDetailFragment fragment) {
        return fragment.refreshLayout;
    }

    public static ScreenCastController getScreenCastController(NoteDetailFragment fragment) {
        return fragment.screenCastController;
    }

    public static TeachPlanData getTeachPlanData(NoteDetailFragment fragment) {
        return fragment.teachPlanData;
    }

    public static boolean isPraising(NoteDetailFragment fragment) {
        return fragment.isPraising;
    }

    /**
     * Returns lastPage, the page count the server reported.
     */
    public static int getTopPage(NoteDetailFragment fragment) {
        return fragment.lastPage;
    }

    public static int getSelectedIndex(NoteDetailFragment fragment) {
        return fragment.selectedIndex;
    }

    /**
     * Returns noteId from the arguments, not the loaded note's cid.
     */
    public static String getNoteCid(NoteDetailFragment fragment) {
        return fragment.noteId;
    }

    public static boolean setPraising(NoteDetailFragment fragment, boolean value) {
        fragment.isPraising = value;
        return value;
    }

    public static boolean setBackPressed(NoteDetailFragment fragment, boolean value) {
        fragment.backPressed = value;
        return value;
    }

    public static boolean setDraft(NoteDetailFragment fragment, boolean value) {
        fragment.isDraft = value;
        return value;
    }

    public static int setOrderIndex(NoteDetailFragment fragment, int value) {
        fragment.orderIndex = value;
        return value;
    }

    public static int setTopPage(NoteDetailFragment fragment, int value) {
        fragment.lastPage = value;
        return value;
    }

    public static boolean setLocked(NoteDetailFragment fragment, boolean value) {
        fragment.locked = value;
        return value;
    }

    public static boolean setCooperate(NoteDetailFragment fragment, boolean value) {
        fragment.cooperate = value;
        return value;
    }

    public static boolean setLoadingState(NoteDetailFragment fragment, boolean value) {
        fragment.loadingState = value;
        return value;
    }

    public static void accessSetPopupWindow(NoteDetailFragment fragment, PopupWindow popupWindow) {
        fragment.popupWindow = popupWindow;
    }

    /** Where the voice that plays stood at its last progress report, in milliseconds. */
    public int lastPlayTime;

    public static int getContentType(NoteDetailFragment fragment) {
        return fragment.contentType;
    }

    public static NoteDetailPresenter accessChildFragment(NoteDetailFragment fragment) {
        return fragment.childFragment;
    }

    public static NoteDetailPresenter getPresenter(NoteDetailFragment fragment) {
        return fragment.childFragment;
    }

    public static NoteDetailMenu getMenuHelper(NoteDetailFragment fragment) {
        return fragment.detailMenu;
    }

    public static LessonPlan getLessonPlan(NoteDetailFragment fragment) {
        return fragment.lessonPlan;
    }

    /** Whether the signed-in user wrote the note. */
    public static boolean isOwner(NoteDetailFragment fragment) {
        // Compares createrId from the arguments, not the loaded note's creator.
        return StringUtils2.isEqual(fragment.createrId, AccountManager.getInstance().getAccount().getUid());
    }

    public static int getLastPlayTime(NoteDetailFragment fragment) {
        return fragment.lastPlayTime;
    }

    public static int setPlayTime(NoteDetailFragment fragment, int playTime) {
        fragment.lastPlayTime = playTime;
        return playTime;
    }

    public static int setPageNumber(NoteDetailFragment fragment, int page) {
        fragment.currentPage = page;
        return page;
    }

    public static void reloadAll(NoteDetailFragment fragment) {
        fragment.refreshAll();
    }

    /** The delete dialogs' confirm: deletes the note on the server and closes the screen. */
    public static void resetAndReload(NoteDetailFragment fragment) {
        fragment.deleteNote();
    }

    public static void openTeachPlan(NoteDetailFragment fragment) {
        fragment.openTeachPlanWeb();
    }

    public static void updateViewsFor(NoteDetailFragment fragment, boolean refresh) {
        fragment.updateViews(refresh);
    }

    public static void accessDeleteReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.deleteReply(reply);
    }

    public static void accessOpenUserInfo(NoteDetailFragment fragment, String uid, boolean flag) {
        fragment.openLoginInfo(uid, flag);
    }

    public static void accessEditDraft(NoteDetailFragment fragment, int position, Note note) {
        fragment.openEditNote(position, note);
    }

    /** Opens the report screen for the content of type with the id. */
    public static void reportContent(NoteDetailFragment fragment, String type, long id, String idText) {
        fragment.openGroupReport(type, id, idText);
    }

    /** Scrolls the list while something is dragged near the edges of the note's web view. */
    public NoteDragScroller dragScroller;
    public AttachmentVideoView.OnVideoEventListener videoEventListener;
    /** Whether a teaching plan waits for its first successful load. */
    public boolean teachPlanPending = false;

    /** Empty holders of the loaders' callbacks that the screen keeps. */
    public class LoaderCallback {
    }

    public class NoteDetailCallbacks {
    }

    public class ParcelableLoaderCallbacks {
    }

    /** Tapping a reply answers it. */
    public class ReplyClickHandler implements NoteDetailAdapter.TopicReplyListener {
        @Override
        public void onReplyClick(TopicReply reply) {
            replyToReply(reply);
        }
    }

    /**
     * Loads the header of the note (loader 12): its author and counts. The answer replaces the
     * header info the editor shows.
     */
    public class NoteHeaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteHeadInfo>> {
        @Override
        public Loader<TData<NoteHeadInfo>> onCreateLoader(int id, Bundle args) {
            // Only id 12 gets a loader.
            return id == 12 ? new DepDataLoader<>(activity, args, NoteHeadInfo.class) : null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteHeadInfo>> loader, TData<NoteHeadInfo> data) {
            // The loader is destroyed and the loading view hidden before the result is read.
            loaderManager.destroyLoader(12);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1 && data.getData() != null) {
                headInfo = data.getData();
                if (editorBridge != null) {
                    editorBridge.setNoteHtml(JsonParser.getInstance().toJson(headInfo));
                }
            } else {
                // On failure the reload view offers a retry, and headInfo keeps its old value.
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteHeadInfo>> loader) {
        }
    }

    /** Finds the screen's views, the list with its adapter and the editor bridge of the web view. */
    private void initView(View layout) {
        // The toolbar routes its actions to toolbarListener.
        toolbar = layout.findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        titleView = toolbar.getTitleView();
        // The title (the notebook's name) is one of the toolbar's actions: it opens the notebook's notes.
        titleView.setOnClickListener(v -> toolbarListener.onActionClick(toolbar, v));
        refreshLayout = layout.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshListener(this);
        recyclerView = layout.findViewById(R.id.recycler_view);
        webView = layout.findViewById(R.id.web_view);
        videoView = layout.findViewById(R.id.video_view);
        reloadView = layout.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(clickHandler);
        emptyView = layout.findViewById(R.id.empty_view);
        loadingView = layout.findViewById(R.id.loading_view);
        // headerView and contentView are aliases: code that shows the "header" shows the loading
        // view, and "content" is the empty view.
        headerView = loadingView;
        contentView = emptyView;
        screenCastController = layout.findViewById(R.id.screen_cast_controller);
        screenCastView = layout.findViewById(R.id.mission_control);
        screenCastView.setOnClickListener(clickHandler);
        lessonPlanLayout = layout.findViewById(R.id.lesson_plan_layout);
        lessonPlanTitle = layout.findViewById(R.id.lesson_plan_title);
        bottomBarContainer = layout.findViewById(R.id.bottom_bar_container);
        bottomBar = layout.findViewById(R.id.bottom_bar);
        commentBar = layout.findViewById(R.id.comment_bar);
        footerView = commentBar;
        replyInput = layout.findViewById(R.id.reply_input);
        // Tapping the input opens the in-page reply input.
        replyInput.setOnClickListener(view -> openReplyEditor());
        praiseButton = layout.findViewById(R.id.btnPraise);
        praiseButton.setOnClickListener(clickHandler);
        actionView = layout.findViewById(R.id.action_view);
        attachmentContainer = layout.findViewById(R.id.reply_bg);
        attachmentContainer.setOnClickListener(clickHandler);
        fragmentContainer = layout.findViewById(R.id.fl_reply);
        // The reply container backs the detail helper that the reply_bg tap uses.
        detailHelper = new NoteDetailHelper(fragmentContainer);
        detailMenu = new NoteDetailMenu();
        jsBridge = new NoteJsBridge(webView);
        setupWebView();
        // Makes the fragment the listener of the page's events.
        setEditorBridge(this, new HtmlEditorBridge(webView, handler));
        // dragScroller was created in onAttach.
        dragScroller.attachWebView(webView);
        dragScroller.attachRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter wraps parcelables itself, so changes to that list show after a notify.
        replyAdapter = new NoteDetailAdapter(parcelables);
        replyAdapter.setBodyData(new NoteBodyActionListener());
        detailAdapter = replyAdapter;
        recyclerView.setAdapter(replyAdapter);
    }

    public static void showTitleMenu(NoteDetailFragment fragment, View anchor, int offset) {
        // Opens the list of the screen's notebook.
        fragment.openNoteBookList(fragment.bookCid, fragment.notebookName);
    }

    public static void onLessonPlanAction(NoteDetailFragment fragment, int state) {
        // State 1 means a lesson plan is shown.
        if (state == 1) {
            fragment.openNoteEditor(-1);
        }
    }

    /** 1 while a lesson plan is shown, else 0. */
    public static int getLessonPlanState(NoteDetailFragment fragment) {
        return fragment.lessonPlan != null ? 1 : 0;
    }

    public static View getTitleMenuAnchor(NoteDetailFragment fragment) {
        return fragment.titleView;
    }

    public static int getTitleMenuOffset(NoteDetailFragment fragment) {
        return fragment.headerHeight;
    }

    /** A voice state change: the editor's voice animation follows the player. */
    public static void refreshContent(NoteDetailFragment fragment) {
        fragment.syncVoicePlayback();
    }

    /** A note came from the server: its cid and title are the screen's from now on. */
    public static void refreshContent2(NoteDetailFragment fragment) {
        fragment.cid = fragment.noteInfo.getCid();
        fragment.noteTitle = fragment.noteInfo.getNoteTitle(fragment.activity);
    }

    public static void refreshNoteFor(NoteDetailFragment fragment, boolean refresh) {
        fragment.refreshNote(refresh);
    }

    /**
     * Shows the loaded note: the list's rows and replies, its video, and its content in the editor
     * web view. The signed-in author may edit it.
     */
    private void refreshNote(boolean refresh) {
        // canEditNote must be set before bindNoteData, which decides the header row by it.
        canEditNote = teachPlanData == null && lessonPlan == null && isOwner(this);
        // bindNoteData clears the rows, and refreshDetailList fills them again.
        bindNoteData(false);
        refreshDetailList(false);
        // A plan shown without a note has no video.
        if (noteInfo != null) {
            setupVideoAttachment();
        }
        // startPageLoad gets the refresh flag.
        startPageLoad(refresh);
    }

    public static void setReplyCountShown(NoteDetailFragment fragment, int count) {
        fragment.readPersonCount = count;
    }

    public static void refreshReplies(NoteDetailFragment fragment) {
        fragment.loadReplies();
    }

    /** The entry the note was opened from (the "from" extra). */
    public static int getCurrentIndex(NoteDetailFragment fragment) {
        return fragment.pageCount;
    }

    public static AppCompatTextView getTitleView3(NoteDetailFragment fragment) {
        return fragment.titleView;
    }

    public static TextView getTitleView2(NoteDetailFragment fragment) {
        return fragment.titleText;
    }

    /** Whether a pull-to-refresh reloads the note and its replies. */
    public static boolean needsReload(NoteDetailFragment fragment) {
        return fragment.isRefreshing;
    }

    /** Whether the note's part of the reload has come back. */
    public static boolean isPendingLoad(NoteDetailFragment fragment) {
        return fragment.backPressed;
    }

    /** Whether the replies' part of the reload has come back. */
    public static boolean isReplyPending(NoteDetailFragment fragment) {
        return fragment.refreshing;
    }

    public static void setNote(NoteDetailFragment fragment, Note note) {
        fragment.bindNote(note);
    }

    public static void setVisibleToUser(NoteDetailFragment fragment, boolean value) {
        fragment.replyLoading = value;
    }

    /** The page of replies to ask for next. */
    public static void setPageCount(NoteDetailFragment fragment, int page) {
        fragment.replyPage = page;
    }

    /** The last page of replies that came back. */
    public static void setLoadedPage(NoteDetailFragment fragment, int page) {
        fragment.currentPage = page;
    }

    /** The attachments of newly loaded replies are kept for their rows. */
    public static void addReplies(NoteDetailFragment fragment, List<TopicReply> list) {
        fragment.loadReplyAttachments(list);
    }

    public static void updateHeaderViews(NoteDetailFragment fragment) {
        fragment.refreshDetailList(false);
        fragment.updateReplyList();
    }

    /** A page of replies came back: later pages add to the list, and the list may ask for more. */
    private void clearReplyCache() {
        reloadingReplies = false;
        // firstLoad becomes false, which lets onLoadMore request more.
        setFirstLoad(this, false);
    }

    public static boolean isReloading(NoteDetailFragment fragment) {
        return fragment.reloadingReplies;
    }

    /** Whether the list scrolls to the replies once they load (the "isScrollToReply" extra). */
    public static boolean isEditable(NoteDetailFragment fragment) {
        return fragment.isEditing;
    }

    public static int countAllReplies(NoteDetailFragment fragment) {
        return fragment.countReplies();
    }

    /** Replies counted before the first loaded one. */
    public static int getRepliesLoaded(NoteDetailFragment fragment) {
        return fragment.replyOffset;
    }

    public static int decrementReplyTotal(NoteDetailFragment fragment) {
        return fragment.replyTotal--;
    }

    private void notifyRepliesChanged() {
        refreshDetailList(false);
    }

    /** The reply that a reply notice points at. */
    public static int getUnreadCount(NoteDetailFragment fragment) {
        return fragment.targetReplyId;
    }

    public static void refreshList(NoteDetailFragment fragment) {
        fragment.refreshAll();
    }

    public static void reloadReplies(NoteDetailFragment fragment) {
        fragment.loadReplies();
    }

    public static void loadReplies(NoteDetailFragment fragment) {
        fragment.loadReplies();
    }

    /** The praise button praises the note, or takes the praise back. */
    public static void refreshReplyList(NoteDetailFragment fragment) {
        fragment.praiseNote();
    }

    public static ActionView getShareButton(NoteDetailFragment fragment) {
        return fragment.shareAction;
    }

    public static void dismissReplyPopup(NoteDetailFragment fragment) {
        if (fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
            fragment.popupWindow.dismiss();
        }
    }

    public static void applyViewMode(NoteDetailFragment fragment, int mode) {
        fragment.adapterMode = mode;
        fragment.replyAdapter.setMode(mode);
    }

    /** Opens the reply input of the type (1 with images) and scrolls to the row at position. */
    public static void updateReplyPosition(NoteDetailFragment fragment, int inputType, int position) {
        fragment.showReplyInput(inputType, position);
    }

    /** Opens the tasks of the class of the course. */
    public static void updateReplyPosition(NoteDetailFragment fragment, String classId, String courseId) {
        ClassTaskActivity.start(fragment.getContext(), AccountManager.getInstance().getAccount().getPuid(), courseId, classId, 2);
    }

    public static String getSessionId(NoteDetailFragment fragment) {
        // Returns courseId.
        return fragment.courseId;
    }

    public static Button getRewardButton(NoteDetailFragment fragment) {
        return fragment.commentButton;
    }

    public static int getScreenCastState(NoteDetailFragment fragment) {
        return fragment.screenCastStatus;
    }

    public static void setMenuVisible(NoteDetailFragment fragment, boolean visible) {
        // Shows or hides the cast controller.
        fragment.screenCastController.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static NoteDetailHelper getDetailHelper(NoteDetailFragment fragment) {
        return fragment.detailHelper;
    }

    public static void resetStateFor(NoteDetailFragment fragment) {
        fragment.resetPaging();
    }

    public static void openEditorAt(NoteDetailFragment fragment, int position) {
        fragment.openNoteEditor(position);
    }

    public static void openRewardListFor(NoteDetailFragment fragment, int rewardCount) {
        fragment.openRewardUserList(rewardCount);
    }

    public static void loadReplyPage(NoteDetailFragment fragment) {
        fragment.onLoadMore();
    }

    public static void showEditor(NoteDetailFragment fragment) {
        fragment.openNoteEditor(-1);
    }

    public static void triggerReward(NoteDetailFragment fragment) {
        fragment.rewardNote();
    }

    public static void openGroupReport(NoteDetailFragment fragment, String type, long id, String idText) {
        fragment.openGroupReport(type, id, idText);
    }

    public static void accessEditReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.editReply = reply;
        // Keeps the reply as editReply before the input opens.
        fragment.showReplyAt(reply, null, -1);
    }

    /** A long press on a sub-reply answers it. */
    public static void accessShowChildMenu(NoteDetailFragment fragment, TopicReply reply, TopicReply child, int position) {
        fragment.setReplyTarget(child, position);
    }

    public void replyTo(String toId, String toName) {
        // The hint names the user being answered.
        replyInput.setHint("回复 " + toName);
        showReplyInput(0, -1);
    }

    public void replyToReply(TopicReply reply) {
        bindReplyDefault(reply);
    }

    @Override
    public void onReplyClick(TopicReply reply) {
        replyToReply(reply);
    }

    private void confirmDelete() {
        showDeleteDialog();
    }

    public static View getTopicView(NoteDetailFragment fragment) {
        return fragment.draftHeader;
    }

    public static View getReloadView(NoteDetailFragment fragment) {
        return fragment.reloadView;
    }

    public static boolean isTeachPlanPending(NoteDetailFragment fragment) {
        return fragment.teachPlanPending;
    }

    public static void setTeachPlanPending(NoteDetailFragment fragment, boolean value) {
        fragment.teachPlanPending = value;
    }

    public static void showTeachPlan(NoteDetailFragment fragment, boolean refresh) {
        fragment.refreshNote(refresh);
    }

    public static AttachmentVideoView.PlayListener getVideoViewCallback(NoteDetailFragment fragment) {
        return fragment.videoListener;
    }

    /** The header row stands first in the list only for notes the user can't edit. */
    public static boolean hasHeader(NoteDetailFragment fragment) {
        return !fragment.canEditNote;
    }

    public static void onActionViewClick(NoteDetailFragment fragment) {
        fragment.onViewClicked(fragment.actionView);
    }

    /** The course attachments of the note, as comma-joined ids. */
    public static void updateCourseIds(NoteDetailFragment fragment, String ids) {
        fragment.extraInfo = ids;
    }

    public static void setScreenCasting(NoteDetailFragment fragment, boolean casting) {
        // Sets this note's cast status to 1 or 0 with type 1, then refreshes the button.
        ClassCastScreenManager.getInstance().setStatus(fragment.noteId, casting ? 1 : 0, 1);
        fragment.updateScreenCastButton();
    }

    private void stopScreenCast() {
        setScreenCasting(this, false);
    }

    public static boolean isNoteLoading(NoteDetailFragment fragment) {
        return fragment.locked;
    }

    public static String getCourseUrl(NoteDetailFragment fragment) {
        return fragment.noteSyncUrl;
    }

    public static String getResourceId(NoteDetailFragment fragment) {
        return fragment.sourceId;
    }

    /** Hides the error view before the content shows. */
    public static void setEmpty(NoteDetailFragment fragment, boolean refresh) {
        fragment.contentView.setVisibility(View.GONE);
    }

    public static void updateLayoutFor(NoteDetailFragment fragment, boolean refresh) {
        fragment.updateViews(refresh);
    }

    /** The content is in place: the loading view goes and a pull-to-refresh ends. */
    private void updateViews(boolean refresh) {
        loadingView.setVisibility(View.GONE);
        if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            refreshLayout.finishRefresh();
        }
        replyAdapter.notifyDataSetChanged();
    }

    public static ArrayList<Long> getVideoTimePoints(NoteDetailFragment fragment) {
        return fragment.videoTimePoints;
    }

    public static void saveToCloudDisk(NoteDetailFragment fragment, CloudDiskFile1 file) {
        fragment.saveToCloudDisk(file);
    }

    public static void deleteNote(NoteDetailFragment fragment) {
        fragment.deleteNote();
    }

    /** The pinned replies. */
    private int getTopReplyCount() {
        int count = 0;
        // A top value above 0 counts. replies is created in onCreateView, before any caller runs.
        for (TopicReply reply : replies) {
            if (reply.getTop() > 0) {
                count++;
            }
        }
        return count;
    }

    private void updateReplyViews() {
        updateReplyList();
    }

    private void refreshBottomBar() {
        // The bottom bar follows commentEnabled.
        bottomBar.setVisibility(commentEnabled ? View.VISIBLE : View.GONE);
    }

    private void hideSoftInput() {
        // Uses the reply input's window token, with no flags.
        inputMethodManager.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
    }

    private void openReplyEditor() {
        showReplyInput(0, -1);
    }

    private void openCloudFile(CloudDiskFile1 file) {
        saveToCloudDisk(file);
    }

    private void loadPptData(String objectId) {
        loadPptActiveData(objectId);
    }

    /**
     * Opens the URL; time and title are not passed on.
     */
    private void openResource(String url, long time, String title) {
        UrlOpener.open(activity, url);
    }

    /** Opens another note in its own screen. */
    private void openNote(String cid, boolean refresh) {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        // Opens the other note by id.
        intent.putExtra("noteId", cid);
        startActivity(intent);
    }

    private void onNoteLoaded(int position, Note note) {
        openEditNote(position, note);
    }

    /** Paging starts over: the first page of replies loads again in place of the list. */
    private void resetPaging() {
        currentPage = 1;
        replyPage = 1;
        lastPage = 1;
        reloadingReplies = true;
        // reloadingReplies makes the loader callback clear the old replies first.
        loadReplies();
    }

    private void fetchAttachments() {
        loadReplyAttachments(replies);
    }

    private void initMediaLoader() {
        loadReplyAttachments(replies);
    }

    /** The reply input shows the kept draft, else the plain hint. */
    private void updateDraftHint() {
        if (replyInput == null) {
            return;
        }
        if (StringUtils2.isEmpty(draftContent)) {
            // With no draft, the default hint shows.
            replyInput.setHint(getString(R.string.reply_note_hint));
        } else {
            replyInput.setHint(draftContent);
        }
    }

    /** The reply heads show how many replies the note has. */
    private void updateReplyHeader() {
        // Shows replyTotal in the adapter's header.
        replyAdapter.updateHeaderNumber(replyTotal);
    }

    private void updateSortAction() {
        if (sortAction != null) {
            // Orders 0 shows the earliest label, and any other value the latest label.
            sortAction.setText(getString(replyOrder.getOrders() == 0 ? R.string.note_reply_earliest : R.string.note_reply_latest));
        }
    }

    private void updatePraiseCount(int count) {
        // The count is shown as the button text.
        praiseButton.setText(String.valueOf(count));
    }

    /** The more menu is offered only while the note's content shows. */
    private void updateTitleBar(boolean hideContent) {
        // GONE while content is hidden.
        actionView.setVisibility(hideContent ? View.GONE : View.VISIBLE);
    }

    private void initActionView() {
        setupActionView();
    }

    /** Scrolls to the row at position; a negative position scrolls to the first reply. */
    private void scrollToReply(int position) {
        if (position < 0) {
            // 40 rows with 15 reply rows give position 25. The result never goes below 0.
            position = Math.max(0, replyAdapter.getItemCount() - countReplies());
        }
        recyclerView.scrollToPosition(position);
    }

    private void showPlanContent() {
        // Plans use the same page load without a refresh.
        startPageLoad(false);
    }

    private void loadLessonPlan() {
        showLessonPlanTitle();
    }

    private void showVideoAttachment(Attachment attachment) {
        videoView.setVisibility(View.VISIBLE);
        // The cid is kept as the view's content description.
        videoView.setContentDescription(attachment.getCid());
    }

    private void loadVideo(String cid) {
        // Plays videoAttachment; the cid argument is not read.
        playNoteVideo(videoAttachment);
    }

    /**
     * A note the user can't edit in place: a cooperative note is edited from its draft, any other
     * note as it is.
     */
    private void requestEditNote(int position, NoteInfo note) {
        // Category 1 loads the draft first.
        if (note.getCategory() == 1) {
            loadCooperateDraft(position);
        } else {
            openEditNote(position, note);
        }
    }

    private void resetWebView() {
        // Sets up the web view again and gives it a link client.
        setupWebView();
        initWebViewClient(contentType == AppConstants.TYPE_COURSE_NOTE);
    }

    private void loadContent(String cid, boolean refresh) {
        // noteId changes before loadNote reads it.
        noteId = cid;
        loadNote();
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void updateUploadProgress(UploadAttachment upload, int progress, int total) {
        // The helper takes total before progress.
        updateAttachmentProgress(upload.getAttachment().getCid(), total, progress);
    }

    private void updateEditState(boolean editing) {
        this.editing = editing;
    }

    private void updateBottomBar(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateReplyRange(int start, int count) {
        // Redraws only the rows from start.
        replyAdapter.notifyItemRangeChanged(start, count);
    }

    // The note editor's web view reports these through HtmlEditorBridge.

    @Override
    public int getEditorScrollTop() {
        // Returns scrollOffset.
        return getScrollOffset();
    }

    @Override
    public void handleWindowHeight(int windowHeight) {
    }

    @Override
    public void handleScrollToCursor(int cursorPos, int windowHeight) {
    }

    @Override
    public void handleContentExists(boolean exists) {
    }

    @Override
    public void handleTitleFocus(boolean focused) {
    }

    @Override
    public void handleImageClick(List<String> images, int index) {
        // Image taps in the page open the viewer at the index.
        previewImages(index, images);
    }

    @Override
    public void handleReplyImageClick(List<String> images, int index) {
        previewImages(index, images);
    }

    @Override
    public void handleOpenReply(String voiceId, String url, String param) {
    }

    @Override
    public void handleConnectUrl(String url, String attachmentJson) {
        // Links in the page open through UrlOpener.
        UrlOpener.open(activity, url);
    }

    @Override
    public void handleCoursePptData(String value) {
        // Course slide data loads for the value.
        loadPptActiveData(value);
    }

    @Override
    public void handleHint(String hint) {
    }

    @Override
    public void handleFocusPos(String pos) {
        // A focus position from the page opens the editor there.
        onEditAt(pos);
    }

    @Override
    public void handleIframeRemoved(String iframeId) {
    }

    @Override
    public void handleVideoMarkTime(int time, String markId) {
        // A time mark in the page seeks the video, in seconds.
        seekVideo(time, markId);
    }

    @Override
    public void handleSelectionChange(int x, int y) {
    }

    @Override
    public void handleContentHeight(int height) {
        // Only logs the height.
        onWebContentHeightChanged(height);
    }

    @Override
    public void handleIframeForward(Attachment attachment, int index) {
        // An attachment tap shows its toolbar at the offset.
        onAttachmentClick(attachment, index);
    }

    @Override
    public void handleButtonClick(String id, String value) {
        // Header buttons (edit, delete, author, readers, export) go to onNoteButtonClick.
        onNoteButtonClick(id, value);
    }

    @Override
    public void handleMarkTimeScroll(int height) {
    }

    @Override
    public void handleMarkAdd(String json) {
    }

    @Override
    public void handleTitleRename(Attachment attachment, String title) {
    }

    @Override
    public void handleReupload(Attachment attachment) {
        // A retry tap on a failed attachment re-uploads it.
        onAttachmentClick(attachment);
    }

    @Override
    public void handleHtmlPaste() {
    }

    @Override
    public void handleDomReady() {
    }

    @Override
    public void handleVoiceOpened() {
        // The page opened a voice, so the animation is resynced.
        syncVoicePlayback();
    }
}
