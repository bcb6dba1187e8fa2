package app.note.detail;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.common.PreviewConfig;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.study.cast.callback.ScreenCastCallback;
import common.log.Logger;
import app.study.common.runtime.ActivityLauncher;
import app.client.common.context.AppRuntime;
import app.common.util.DensityUtils;
import app.study.common.window.KeyboardHelper;
import app.study.common.window.StatusBarHelper;
import app.study.editor.attach.ReplyPresenter;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;
import app.net.ApiUrls;
import app.study.mobile.base.BaseFragment2;
import app.study.mobile.cloud.file.AttachmentDownloader;
import app.study.mobile.data.DataSourceHolder;
import app.study.mobile.group.option.GroupOptionHelper;
import app.study.mobile.note.menu.ActionMenu;
import app.study.mobile.note.store.NoteBookStore;
import app.study.mobile.resource.flower.UserFlowerCache;
import app.topic.editor.NoteDetailHost;
import app.study.mobile.upload.NoteEventListener;
import app.base.common.input.DialogHelper;
import e.f.a.a.a.c_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoteDetailFragment extends BaseFragment2 implements NoteDetailAdapter.TopicReplyListener,
        EditorActionListener, ReplyPresenter.ReplyCallback, NoteEventListener,
        c_2.m_2, NoteDetailRefreshLayout.OnRefreshListener, NoteDetailHost.ImagePickListener {

    public NoteDetailWebView webView;
    public PopupWindow popupWindow;
    public boolean isAdmin;
    public TopicReply editReply;
    public NoteBookStore noteManager;
    public View bottomBar;
    public LessonPlan lessonPlan;
    public TextView titleText;
    public View attachmentContainer;
    public NoteDetailPresenter replyPresenter;
    public TextView emptyView;
    public View footerView;
    public int scrollState;
    public FrameLayout fragmentContainer;
    public float downX;
    public int replyCount;
    public AttachmentVideoView videoView;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteHeadInfo headInfo;
    public NoteInfo noteInfo;
    public String noteId;
    public String noteTitle;
    public HtmlEditorBridge editorBridge;
    public Handler handler;
    public List<Parcelable> parcelables;
    public ReplyPresenter attachmentPresenter;
    public View headerView;
    public UserFlowerCache userFlowerCache;
    public View contentView;
    public TextView titleView;
    public String courseId;
    public String classId;
    public RelativeLayout replyBottomBar;
    public int msgId;
    public TeachPlanData teachPlanData;
    public TopicReply replyTarget;
    public String draftContent;
    public GroupOptionHelper groupOptionHelper;
    public boolean isHeaderShown = false;
    public int readPersonCount = 0;
    public boolean isReplyLoading = false;
    public int lastPage = 1;
    public String pendingTag = null;
    public long lastClickTime = 0L;
    public KeyboardHelper.OnKeyboardChangeListener keyboardListener = new KeyboardHelper.OnKeyboardChangeListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean keyboardShown, int keyboardHeight) {
            // the screen cast controls are hidden while the keyboard is open
            if (keyboardShown) {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    /**
     * The value is -1 until a cast result applies a mode.
     */
    public int castMode = -1;

    public class AdapterUpdateListener implements DataSourceHolder.DataChangeListener {
        @Override
        public void onUpdate() {
            // The adapter may be absent before the list is set up. In that case the update is
            // dropped.
            if (getAdapter(NoteDetailFragment.this) != null) {
                getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    /**
     * These static setters return the assigned value so that callers can use it inline.
     */
    public static int setScrollState(NoteDetailFragment fragment, int scrollState) {
        fragment.scrollState = scrollState;
        return scrollState;
    }

    private void praiseReply(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The loader with id 13 is destroyed first so that initLoader builds a new loader with
        // this URL. Otherwise initLoader would reuse an existing loader and its old arguments.
        loaderManager.destroyLoader(13);
        headerView.setVisibility(View.VISIBLE);
        String url;
        // isPraise 1 means the reply is already praised, so the request cancels the praise. Any
        // other value sends a praise.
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
        if (StringUtils2.isEmpty(note.getTempAttachment_str())) return null;
        Attachment newTempAttachment = note.getTempAttachment();
        // Type 26 attachments carry their data in getAtt_voice, which this block reads.
        if (newTempAttachment.getAttachmentType() == 26) {
            // 获取录音文件时长
            String filePath = newTempAttachment.getAtt_voice().getLocal_Path();
            if (!StringUtils2.isEmpty(filePath)) {
                File file = new File(filePath);
                // Length and duration are set only for an existing, non-empty file. Otherwise the
                // attachment keeps its stored values.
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
        addAttachment(note.getAttachment(), note);
        //头部
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);

        String authorName = AccountManager.getInstance().getAccount().getName();
        noteInfo.setCreaterName(authorName);
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

        NoteBook noteBook = noteManager.getNoteBook(note.getNotebookCid());
        // A note whose notebook is not found is shown under the root folder name, with opened
        // state 0.
        if (noteBook == null) {
            noteInfo.setOpenedState(0);
            noteInfo.setNotebookName(getString(R.string.comment_root_folder));
        } else {
            noteInfo.setOpenedState(noteBook.getOpenedState());
            noteInfo.setNotebookName(noteBook.getName());
        }
        noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // Permissions are built locally here. Deleting the note is off; adding, deleting and
        // pinning replies are on; updating replies is off.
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
        // A count of 0 is shown as 1, so the current viewer is counted.
        if (readPersonCount == 0) readPersonCount = 1;
        noteInfo.setReadPersonCount(readPersonCount);
        noteInfo.setEditorData(noteInfo.getEditorData());

        this.noteInfo = noteInfo;
        refreshNote(true);
    }

    private void playNoteVideo(Attachment attachment) {
        final AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
        if (attNoteVideo == null) {
            return;
        }
        AttachmentDownloader attachmentDownloader = new AttachmentDownloader(getActivity());
        attachmentDownloader.setCallback(new AttachmentDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String downloadId, CloudObject cloudObject) {
                if (cloudObject == null) {
                    return;
                }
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


    /**
     * The cache is keyed by the type as a string. The method returns null when no cache has been
     * set.
     */
    private UserFlower getUserFlower(int mType) {
        if (userFlowerCache == null) {
            return null;
        }
        return userFlowerCache.find(mType + "");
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
            // Counts above 999 are capped as "999+". Zero or negative counts hide the badge.
            if (unreadSize > 999) {
                emptyView.setText("999+");
            } else {
                emptyView.setText(unreadSize + "");
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUploadStarted(UploadAttachment uploadAttachment) {
        // Only upload events whose id matches the note's editor data are handled. Events for any
        // other upload are ignored.
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            String uuid = uploadAttachment.getAttachment().getCid();
            long fileSize = 0;
            if(uploadAttachment.getAttachment().getAtt_video()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            }else if(uploadAttachment.getAttachment().getAtt_voice()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }

            if (editorBridge != null) {
                editorBridge.openProgress(uuid, 0, 1, 2, fileSize);
            }
        }
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return attachmentPresenter.getLiveStatus(attachment.getCid());
    }

    public static void applyScreenCastMode(NoteDetailFragment fragment, int castMode, boolean restart) {
        fragment.applyScreenCastMode(castMode, restart);
    }

    public static void loadPptData(NoteDetailFragment fragment, String objectId) {
        fragment.loadPptData(objectId);
    }

    private void startScreenCast(final boolean restart) {
        ClassCastScreenManager.getInstance().startCast(getContext(), "", restart, castMode, new ScreenCastCallback() {
            @Override
            public void onResult(int mode) {
                applyScreenCastMode(NoteDetailFragment.this, mode, restart);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public void onUploadProgress(UploadAttachment uploadAttachment) {
        // Same id filter as onUploadStarted. Uploads of other notes never touch this editor.
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            long fileSize = 0;
            if(uploadAttachment.getAttachment().getAtt_video()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            }else if(uploadAttachment.getAttachment().getAtt_voice()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }
            // Progress starts at 0. A zero file size is reported as a total of 1 so the total is
            // never zero. The int cast truncates sizes above Integer.MAX_VALUE.
            updateUploadProgress(uploadAttachment, 0, (int)(fileSize==0 ? 1 : fileSize));
        }
    }

    public static void openAttachment(NoteDetailFragment fragment, Attachment attachment) {
        fragment.openAttachment(attachment);
    }

    private void onViewClicked(View view) {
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

            }
        });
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
        // This does nothing until webView exists.
        if (view == null) {
            return;
        }
        view.setWebViewClient(new LinkWebViewClient(isCourse));
    }

    public static float setDownX(NoteDetailFragment fragment, float downX) {
        fragment.downX = downX;
        return downX;
    }

    public static NoteInfo setNoteInfo(NoteDetailFragment fragment, NoteInfo noteInfo) {
        fragment.noteInfo = noteInfo;
        return noteInfo;
    }

    public void loadNote(String cid) {
        loadContent(cid, false);
    }

    public static HtmlEditorBridge setEditorBridge(NoteDetailFragment fragment, HtmlEditorBridge editorBridge) {
        fragment.editorBridge = editorBridge;
        return editorBridge;
    }

    private void openNoteBookList(final String noteBookCid, String noteBookName) {
        // When there is no noteInfo, or neither uid nor puid matches the creator, the notebook
        // opens as a shared list. That path needs a non-empty cid.
        if (noteInfo == null || !(TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {
            if (StringUtils2.isEmpty(noteBookCid)) return;
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBookCid);
            String title = noteBookName;
            if (noteInfo != null) {
                title = noteBookName + "(" + noteInfo.getCreaterName() + ")";
            }
            intent.putExtra("noteBookName", title);
            startActivity(intent);
        } else {
            NoteBook noteBook = noteManager.getNoteBook(noteBookCid);
            // The creator's own list is opened when the notebook is known locally. It is also
            // opened when the cid is empty, in which case a null noteBook is passed.
            if (noteBook != null || StringUtils2.isEmpty(noteBookCid)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteBook", noteBook);
                ActivityLauncher.launch(activity, NoteListFragment.class, bundle);
            } else {
                // This check is always false here, because an empty cid was already handled by the
                // branch above.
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
    public void onUploadSuccess(UploadAttachment uploadAttachment) {
        // Same id filter as the other upload callbacks. The attachment is changed and sent to the
        // editor only for this note.
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            long fileSize = 0;
            if(uploadAttachment.getAttachment().getAtt_video()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            }else if(uploadAttachment.getAttachment().getAtt_voice()!=null){
                fileSize = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }
            // On success, progress equals the total, so the bar shows complete. For example,
            // fileSize 5000 gives 5000/5000, and fileSize 0 gives 1/1.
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
                try {
                    attachmentJson = JsonParser.getInstance().toJson(attachment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // attachmentJson stays null when serialization throws. In that case the editor
                // keeps its previous attachment state.
                if (!StringUtils2.isEmpty(attachmentJson)) {
                    if (editorBridge != null) {
                        editorBridge.updateAttachment(attachmentJson, uploadAttachment.getAttachment().getCid());
                        // Type 29 attachments also get updateVideo, in addition to
                        // updateAttachment.
                        if (uploadAttachment.getAttachment().getAttachmentType() == 29) {
                            editorBridge.updateVideo(attachmentJson, uploadAttachment.getAttachment().getCid());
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
        // Mode 2 stops casting unless this is a restart. In that case the stored castMode is left
        // unchanged.
        if (castMode == 2) {
            if (!restart) {
                stopScreenCast();
            }
        } else {
            // Any other mode is stored and passed to the cast manager before the button is
            // updated.
            this.castMode = castMode;
            ClassCastScreenManager.getInstance().setCastMode(this.castMode);
        }
        updateScreenCastButton();
    }

    private void showReplyInput(int inputType, final int position) {
        if (noteInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("parentReply", replyTarget);
        bundle.putParcelable("editReply", editReply);
        bundle.putString("noteCid", noteInfo.getCid());
        bundle.putString("noteTitle", noteInfo.getNoteTitle(activity));
        bundle.putInt("resultImageWidth", 720);
        bundle.putInt("inputType", inputType);
        bundle.putInt("canChooseOriginalImg", 1);
        // The presenter is created only once. Its arguments come from the first call, and later
        // calls reuse the same instance and its old bundle.
        if (replyPresenter == null) {
            replyPresenter = NoteDetailPresenter.newInstance(bundle);
        }
        attachmentContainer.setVisibility(View.VISIBLE);
        if (AppRuntime.getInstance().isCustomTheme()) {
            StatusBarHelper.setColors(activity.getWindow(), AppRuntime.getInstance().getThemeColor(), -1, true);
        } else {
            StatusBarHelper.setColor(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyPresenter.setCallback(this);
        fragmentContainer.setVisibility(View.VISIBLE);
        // The commit is allowed after state has been saved. Such a transaction can be lost if the
        // fragment is restored.
        getChildFragmentManager().beginTransaction().add(R.id.fl_reply, replyPresenter)
                .commitAllowingStateLoss();
        bottomBar.setVisibility(View.GONE);
        // A negative position, such as the -1 used by bindReplyDefault, skips the scroll.
        if (position >= 0) {
            // scroll the replied item into view once the input panel is shown
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When a header is present it takes adapter position 0, so items are shifted
                    // by one. The 300 ms delay gives the input panel time to lay out before
                    // scrolling.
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
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }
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
            // The loader with id 6 is destroyed first so that initLoader runs with this reply's
            // URL instead of reusing a previous delete loader.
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
        MediaPlayer mediaPlayer = new MediaPlayer();
        long value = 0;
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            // getDuration is in milliseconds. Integer division truncates to whole seconds, so 2999
            // ms becomes 2. On IOException the method returns 0, and the player is released in
            // every case.
            value = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return value;
    }

    @Override
    public void scrollWebView(int x, int y) {
        webView.scrollContent(x, y);
    }

    private void setImagePreviewConfig(List<TopicImage> imgList) {
        if (imgList == null || imgList.isEmpty()) {
            return;
        }
        // noteInfo must be non-null here, because it is read without a check.
        String creatorPuid = noteInfo.getCreaterPuid();
        boolean isCreator = StringUtils2.isEqual(creatorPuid, AccountManager.getInstance().getAccount().getPuid());
        for (TopicImage image : imgList) {
            if (image == null) {
                continue;
            }
            PreviewConfig config = image.getConfig();
            // Images without a config get a new one, so every non-null image leaves the loop with
            // a config.
            if (config == null) {
                config = new PreviewConfig();
            }
            config.setEdit(1);
            // Only the note's creator, matched by puid, may replace images. Edit and option
            // display are always enabled.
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
        // An open popup is dismissed before the paging state is reset.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        resetPaging();
    }
}
