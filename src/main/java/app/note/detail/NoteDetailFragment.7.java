package app.note.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TData;

import app.attachment.upload.AttachmentUploadManager;
import app.chat.group.AttachmentUploader;
import app.chat.group.NoteUploadHelper;
import app.base.BaseFragment2;
import app.common.app.ActivityLauncher;
import app.client.common.context.AppRuntime;
import common.log.Logger;
import app.base.common.input.DialogHelper;
import app.common.ui.StatusBarUtil;
import app.mobile.main.common.AppConstants;
import app.data.source.DataChangeListener;
import app.database.NoteImageDao;
import app.editor.EditorEvent;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;
import app.editor.reply.ReplyPresenter;
import app.library.adapter.ItemClickListener;
import app.note.ForwardManager;
import app.note.data.NoteBookStore;
import app.note.data.NoteDbHelper;
import app.note.event.NoteEndingEvent;
import app.note.event.NoteInfoEvent;
import app.note.widget.CommentBar;
import app.router.AppRouter;
import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.StringUtils2;
import app.topic.TopicReplyManager;
import app.topic.editor.NoteDetailHost;
import app.upload.NoteEventListener;
import app.note.upload.Base64FileWriter;
import app.note.upload.NoteCopier;
import app.mobile.ui.dialog.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class NoteDetailFragment extends BaseFragment2 implements NoteDetailAdapter.TopicReplyListener,
        EditorActionListener, ReplyPresenter.ReplyCallback, NoteEventListener,
        ItemClickListener.ItemClickCallback,
        NoteDetailRefreshLayout.RefreshListener, NoteDetailHost.ImagePickListener {

    public int fromType;
    public boolean isReplying;
    public CommentBar commentBar;
    public NoteReplyOrder replyOrder;
    public TopicReply currentReply;
    public NoteDbHelper noteDataManager;
    public View bottomBar;
    public TextView replyInput;
    public int highlightReplyId;
    public AppCompatTextView titleView;
    public Button btnSubmit;
    public TextView tipView;
    public String bookCid;
    public View attachmentContainer;
    public NoteDetailPresenter childFragment;
    public TextView emptyView;
    public Button replyButton;
    public FrameLayout fragmentContainer;
    public float lastY;
    public boolean hasVideoAttachment;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteHeadInfo headInfo;
    public NoteInfo noteInfo;
    public View contentView;
    public String noteTitle;
    public String draftContent;
    public HtmlEditorBridge editorBridge;
    public Handler handler;
    public List<Parcelable> parcelables;
    public List<TopicReply> replies;
    public View headerView;
    public View bottomView;
    public View footerView;
    public String shareContent;
    public RelativeLayout replyLayout;
    public int replyCount;
    public InputMethodManager inputMethodManager;
    public TeachPlanData teachPlanData;
    public TopicReply replyTarget;
    public String noteId;
    public AttachmentUploadManager uploadManager;
    public NoteDetailAdapter replyAdapter;
    public boolean hasExported = false;
    public Intent resultIntent = new Intent();
    public int nextOffset = 0;
    public boolean isReplyLoading = false;
    public int currentPage = 1;
    public int lastPage = 1;
    public boolean hasMorePages = false;
    public boolean hideNoteInfo = false;
    public ArrayList<Long> praisedUserIds = new ArrayList<>();
    public DialogHelper.VisibilityCallback keyboardListener = new DialogHelper.VisibilityCallback() {

        @Override
        public boolean onVisibilityChanged(Activity activity, boolean visible, int keyboardHeight) {
            // The screen-cast controller is hidden while the keyboard is open and shown again when
            // it closes.
            if (visible) {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public int lastPosition = -1;

    /**
     * Locks the note while the action runs and reports the loading state before and after it.
     */
    public class ActionTaskCallback implements TaskCallback {

        @Override
        public void onPreExecute() {
            NoteDetailFragment.setLocked(NoteDetailFragment.this, true);
            ForwardManager.getInstance().notifyLoadingState(NoteDetailFragment.isNoteLoading(NoteDetailFragment.this),
                    NotifyFrom.TOPICBODY, NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object arg0) {

        }

        @Override
        public void onPostExecute(Object arg0) {
            TData d = (TData) arg0;
            // Only a result of 1 refreshes the reply list and announces the note change; the lock
            // is released in every case.
            if (d.getResult() == 1) {
                TopicReplyManager.getInstance().refresh();
                ForwardManager.getInstance().notifyNoteChanged(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteEndingEvent(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this), false));
            }
            NoteDetailFragment.setLocked(NoteDetailFragment.this, false);
            ForwardManager.getInstance().notifyLoadingState(NoteDetailFragment.isNoteLoading(NoteDetailFragment.this),
                    NotifyFrom.TOPICBODY, NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
        }
    }

    /**
     * The temporary attachment is moved into the attachment list and its temporary fields are
     * cleared; the note is saved locally only when it belongs to the signed-in user.
     */
    private void addAttachment(ArrayList<Attachment> attachments, Note note) {
        Attachment attachment = prepareTempAttachment(note);
        if (attachment != null) {
            // A null list is replaced by a new one, and the note is then given that list through
            // setAttachment.
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            attachments.add(attachment);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(attachments);
            if (StringUtils2.isEqual(note.getUserId(), AccountManager.getInstance().getAccount().getUid())) {
                noteDataManager.saveNote(note);
            }
        }
    }

    /**
     * Builds a shareable resource from the note; a null note gives null.
     */
    private Resource buildResource(NoteInfo note) {
        if (note == null) {
            return null;
        }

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

        // At most five thumbnail images go into the shared note, so seven images become the first
        // five.
        if (imgs.size() > 5) {
            resNote.setImgs(imgs.subList(0, 5));
        } else {
            resNote.setImgs(imgs);
        }

        String title = note.getNoteTitle(activity);
        // A blank title is replaced by a fixed default name.
        resNote.setTitle(StringUtils2.isEmpty(title) ? "未命名笔记" : title);
        resNote.setShareUrl(note.getShareUrl());

        Resource resource = new Resource();
        resource.setKey(note.getCid());
        resource.setCataid("100000021");
        // If serialising fails the content stays an empty string rather than null.
        String content = "";
        try {
            content = JsonParser.getInstance().toJson(resNote);
        } catch (Exception e) {
        }
        resource.setContent(content);

        return resource;
    }

    private void openLoginInfo(String uid, boolean flag) {
        ValidateFriendActivity.start(activity, 65446, uid, flag);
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

        // Type 29 goes through the attachment uploader and type 26 through the note upload helper;
        // other types are ignored.
        if (attachment.getAttachmentType() == 29) {
            AttachmentUploader.getInstance(activity).upload(attachment, noteInfo.getEditorData().getId(), AppConstants.UPLOAD_FROM_NOTE);
        } else if (attachment.getAttachmentType() == 26) {
            NoteUploadHelper.getInstance(activity).upload(attachment, noteInfo.getEditorData().getId(), AppConstants.UPLOAD_FROM_NOTE);
        }
    }

    public class AdapterUpdateListener implements DataChangeListener {
        @Override
        public void onUpdate() {
            if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    private void updateBookTitle(String bookCid, String entryUid, String entryPuid) {
        // The notebook title is shown only when the note's creator matches the signed-in account
        // by uid or by puid.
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

        // Images are replaced from the last to the first, so a replacement at a later position
        // cannot shift the positions of the ones still waiting.
        for (int i = localImages.size() - 1; i >= 0; i--) {
            TopicImage img = localImages.get(i);
            String localPath = img.getLocalPath();
            if (StringUtils2.isEmpty(localPath)) {
                continue;
            }

            if (editorBridge != null) {
                // Each local image gets a new random code that is stored in the image table, so
                // the editor content can refer to it until it is uploaded.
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
                // For a 90 or 270 degree rotation width and height are swapped, so a 4000x3000
                // photo taken in portrait is sent as 3000 wide and 4000 high.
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
                editorBridge.replaceImage(uri.toString(), noteImage.getCode(), img.getPosition(), originWidth, originHeight);
            }
            Logger.debug("HtmlEditor", "已替换的图片：" + img.getPosition() + "，" + localPath);
        }

        // The editor content is read back only after every replacement has been issued, so the
        // saved note holds the new image codes.
        editorBridge.requestContent(new EditorEvent() {
            @Override
            public void onValues(final String... values) {
                if (values != null) {
                    // Index 4 of the returned values is stored as the note content and index 1 as
                    // the editor content.
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).setContent(values[4]);
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getEditorData().setNoteContent(values[4]);
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getEditorData().setContent(values[1]);
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).setEditStatus(1);
                    AppRouter.getInstance().saveNote(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
                    // The event is built from a copy, so turning the content into plain text and
                    // image lists does not change the note that was just saved.
                    final NoteInfo info = (NoteInfo) NoteCopier.copy(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
                    ContentItems items = new ContentItems(NoteDetailFragment.getHostActivity(NoteDetailFragment.this));
                    items.setContentText(info.getContent());
                    info.setContent(items.getTxtContentText());
                    info.setImgs(items.getNoteImages());
                    // The event is posted through the UI handler, since this callback may arrive
                    // off the main thread.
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
            public boolean isCallbackRequired() {
                return true;
            }
        });
    }


    @Override
    public void onItemRemoved(final int position) {
        handler.post(() -> {
            RecyclerView recyclerView = NoteDetailFragment.getRecyclerView(NoteDetailFragment.this);
            // Scrolls only when the list can still scroll down and the web view exists.
            if (recyclerView != null && recyclerView.canScrollVertically(2) && NoteDetailFragment.getWebView(NoteDetailFragment.this) != null) {
                // The removed item's position is scaled by the web view zoom to get its offset in
                // the list.
                int heigh = (int) (position * NoteDetailFragment.getWebView(NoteDetailFragment.this).getScale());
                View headerView = (View) NoteDetailFragment.getHeaderView(NoteDetailFragment.this).getParent();
                // If that offset is already inside the visible window nothing happens; otherwise
                // the list scrolls so the offset sits near the middle of the screen.
                if (heigh >= -headerView.getTop() && heigh <= -headerView.getTop() + recyclerView.getHeight()) {
                } else {
                    int scrollH = heigh + headerView.getTop() - recyclerView.getHeight() / 2;
                    recyclerView.scrollBy(0, scrollH);
                }
            }
        });
    }

    /**
     * Choosing a new reply target ends any edit in progress, so the edited reply and note id are
     * cleared before the input is opened.
     */
    private void setReplyTarget(TopicReply topicReply, int position) {
        replyTarget = topicReply;
        replyInput.setHint("回复 " + topicReply.getCreater_name());
        if (isReplying) {
            setLoading(false);
            noteId = null;
            currentReply = null;
        }
        noteId = null;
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
        // Unknown button keys leave the type at -1 and fall through to the default case, doing
        // nothing.
        int btType = -1;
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
                // Delete is ignored when the note was opened read-only.
                if (fromType == AppConstants.FROM_READ_ONLY) {
                    return;
                }
                // The confirm dialog is posted to the handler rather than shown at once from this
                // callback.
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
                // With a teaching plan the plan's puid is used and no uid is passed; otherwise the
                // note's creator is shown.
                if (teachPlanData != null && teachPlanData.getPlan() != null) {
                    showUserInfo(null, teachPlanData.getPlan().getPuid());
                } else {
                    showUserInfo(noteInfo.getCreaterId() , noteInfo.getCreaterPuid());
                }
                break;
            case 3:
                if(noteInfo == null){
                    return;
                }
                Bundle args =  new Bundle();
                args.putString("noteId", noteInfo.getCid());
                args.putInt("readCount", noteInfo.getReadPersonCount());
                ActivityLauncher.start(activity,NoteReadListActivity.class, args);
                break;
            case 4:{
                if(noteInfo == null){
                    return;
                }
                exportToCloudDisk();
                break;
            }
            default:
        }
    }

    @Override
    public void updateLiveStatus(String code, LiveStatus liveStatus) {
        if (editorBridge != null) {
            String cs = "";
            try {
                cs = JsonParser.getInstance().toJson(liveStatus);
            } catch (Exception e) {
            }
            // Live status is sent to the editor only when it serialises to a non-blank string.
            if (!StringUtils2.isBlank(cs)) {
                editorBridge.setLiveStatus(code, cs);
            }
        }
    }

    @Override
    public void onUploadFinished(UploadAttachment upload) {
        Note noteInfo = this.noteInfo;
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        // Upload events are handled only when they belong to this note's editor data.
        if (StringUtils2.isEqual(upload.getId(), noteInfo.getEditorData().getId())) {
            String cid = upload.getAttachment().getCid();

            // File length comes from the video if there is one, else from the voice, else stays 0.
            long fileLength = 0;
            if (upload.getAttachment().getAtt_video() != null) {
                fileLength = upload.getAttachment().getAtt_video().getFileLength();
            } else if (upload.getAttachment().getAtt_voice() != null) {
                fileLength = upload.getAttachment().getAtt_voice().getFileLength();
            }

            if (editorBridge != null) {
                editorBridge.updateAttachmentState(cid, 0, 1
                        , 0, fileLength);
            }
        }
    }

    @Override
    public void onUploadProgress(UploadAttachment upload, int total, int uploaded) {
        Note noteInfo = this.noteInfo;
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        if (StringUtils2.isEqual(upload.getId(), noteInfo.getEditorData().getId())) {
            String cid = upload.getAttachment().getCid();

            updateAttachmentProgress(cid, total, uploaded);
        }
    }

    private void updateAttachmentProgress(String cid, int total, int uploaded) {
        if (editorBridge != null) {
            editorBridge.updateAttachmentState(cid, total, uploaded
                    , 1, uploaded);
        }

    }

    public void loadPraisedUserIds(String cid) {
        if (editorBridge != null) {
            editorBridge.requestIds(cid, new EditorEvent() {
                @Override
                public void onValue(String values) {
                    // Parsed ids are added to the existing list; a blank value or a parse error
                    // adds nothing.
                    if (!StringUtils2.isBlank(values)) {
                        try {
                            long[] ids = JsonParser.getInstance().fromJson(values, long[].class);
                            if (ids != null && ids.length > 0) {
                                for (long id : ids) {
                                    NoteDetailFragment.getReplyIds(NoteDetailFragment.this).add(id);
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
        if (childFragment != null) {
            // State loss is allowed because this callback can arrive after the host has saved its
            // state.
            getChildFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.GONE);
        childFragment = null;
        attachmentContainer.setVisibility(View.GONE);
        if (AppRuntime.getInstance().hasThemeColor()) {
            StatusBarUtil.setStatusBarColors(activity.getWindow(), AppRuntime.getInstance().getThemeColor(), -1, true);
        } else {
            StatusBarUtil.setStatusBarColor(activity.getWindow(), -1, true);
        }


        // 重置BottomView
        bottomBar.setVisibility(View.VISIBLE);
        // A null result means the reply editor closed without sending, so the input resets to the
        // default hint and both targets are cleared.
        if (result == null) {
            replyInput.setHint(getString(R.string.reply_note_hint));
            currentReply = null;
            replyTarget = null;
        } else {
            if (noteInfo == null) {
                return;
            }
            final TopicReply reply = result.getParcelable("reply");
            // The result carries no reply, so only the target is cleared and the hint and draft
            // hint are left as they are.
            if (reply == null) {
                replyTarget = null;
                return;
            }
            if (currentReply == null) {
                if (replyTarget != null) {
                    // 在评论或其二级回复中查找回复对象，找不到时不添加
                    for (TopicReply items : replies) {
                        TopicReply item = null;
                        List<TopicReply> childReplies = items.getSecond_data();
                        // Skip the top-level reply's own children when the target is that
                        // top-level reply itself; otherwise look for the target among its
                        // second-level replies.
                        if (items.getId() != replyTarget.getId() && childReplies != null) {
                            for (TopicReply reV : childReplies) {
                                if (reV.getId() == replyTarget.getId()) {
                                    item = reV;
                                    break;
                                }
                            }
                        }
                        // When no child matched, the top-level reply is the candidate, so a target
                        // that is a top-level comment is matched here.
                        if (item == null) {
                            item = items;
                        }
                        if (item.getId() == replyTarget.getId()) {
                            // A reply-to header is attached only when the target is a second-level
                            // reply; replying directly to a top-level comment leaves it without
                            // one.
                            if (!item.equals(items)) {
                                TopicReply parent = new TopicReply();
                                parent.setReplyToUid(replyTarget.getCreater_id());
                                parent.setReplyToPuid(replyTarget.getCreaterPuid());
                                parent.setReplyToName(replyTarget.getCreater_name());
                                reply.setReplyTo(parent);
                            }

                            // New replies to a comment or its children always go into the
                            // top-level comment's second-level list, so nesting never goes deeper
                            // than two levels.
                            if (items.getSecond_data() == null) {
                                items.setSecond_data(new ArrayList<TopicReply>());

                            }
                            items.getSecond_data().add(reply);
                            // Stop at the first match; if no top-level comment or child has the
                            // target id, the reply is not added to the list at all.
                            break;
                        }
                    }
                } else {
                    // A reply with no target is a top-level comment, marked by parent id -1.
                    reply.setParent_id(-1);
                    // With order 0 new comments go to the end of the list; any other order puts
                    // them first.
                    if (replyOrder.getOrders() == 0) {
                        replies.add(reply);
                    } else {
                        replies.add(0, reply);
                    }
                }

                // Only top-level comments raise the reply counts; second-level replies leave both
                // the local count and the note's count unchanged.
                if (replyTarget == null) {
                    replyCount++;
                    noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                }

                refreshDetailList(false);
                replyTarget = null;
                replyInput.setHint(getString(R.string.reply_note_hint));
                // Footer and title state is only adjusted once the last page has been loaded,
                // since more pages would still change what is shown.
                if (currentPage >= lastPage) {
                    if (replies.size() == 0) {
                        replyAdapter.setShowReplyTitle(false);
                        if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                            replyAdapter.setPraiseVisibility(View.GONE);
                        }
                        commentBar.setFooterText("");
                        commentBar.setLoading(false);
                        replyAdapter.setShowFooter(false);
                    } else {
                        commentBar.setFooterText(getString(R.string.topiclist_code_thatall));
                        // The 200 ms delay lets the list lay out the new rows before checking
                        // whether it can scroll; if it cannot scroll either way the footer is
                        // shown inline, otherwise load-more is turned off and the footer hidden.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                        && !NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                    NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).setShowFooter(true);
                                } else {
                                    NoteDetailFragment.getRefreshLayout(NoteDetailFragment.this).setLoadMoreEnabled(false);
                                    NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).setShowFooter(false);
                                }
                            }
                        }, 200L);
                        // With a single comment the reply title is hidden; it appears only from
                        // two comments on.
                        if (replies.size() == 1) {
                            replyAdapter.setShowReplyTitle(false);
                        } else {
                            replyAdapter.setShowReplyTitle(true);
                        }
                    }
                }

                if (null != replyAdapter) {
                    replyAdapter.notifyDataSetChanged();
                }
            } else {
                // Editing an existing reply updates it in place; the attachment list is replaced
                // only when the edited reply carries at least one attachment, so an empty result
                // keeps the old ones.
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
            initMediaLoader();
            EventBus.getDefault().post(new NoteEndingEvent(noteInfo, true));
        }
        updateDraftHint();
    }

    private void refreshDetailList(boolean updateImageHint) {
        if (noteInfo == null) {
            return;
        }
        // The display list is rebuilt from scratch each time, in this order: note header, content,
        // attachments, reply header, replies.
        parcelables.clear();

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
            // A trailing text item that is only whitespace is dropped so the note does not end
            // with an empty block.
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

        // When only the image hint is updated, the reply header and replies are left out.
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

    /**
     * Returns the list index of the reply whose id equals the highlighted id, or -1 when it is not
     * in the list.
     */
    private int findReplyPosition(List<Parcelable> datas) {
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

}
