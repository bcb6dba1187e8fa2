/*
 * Runs the screen for composing a new group topic or editing an existing one, covering a title,
 * body text, pictures and a list of attachments gathered from pickers, the camera, web pages and a
 * voice recorder. onCreate prepares the loaders, reads the "args" bundle and binds the views. New
 * topics are filled at once, while FROM_EDIT_TOPIC mode first fetches the topic body through a
 * loader and fills the views when it arrives. Pictures live in selectedImages with the static
 * imageCount beside them, and attachments live in attachments. addAttachments is the common entry
 * that dedupes, redraws and saves a draft of a new topic. Sending builds a TopicUploadParam,
 * uploads local pictures and then runs TopicCreateTask or TopicEditTask, whose shared
 * submitCallback closes the screen on success.
 */
package com.elnoren.mobile.group.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.base.cache.ImageCacheUtils;
import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.DensityUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import common.util.NetworkUtils2;
import core.app.library.base.statusbar.StatusBarHelper;
import app.core.config.network.SchedulerConfig;
import app.study.main.UrlFactory;
import app.main.module.chat.OperationItem;
import app.study.main.attach.redpaper.RedPaperActivity;
import app.study.main.attach.share.TopicShareHelper;
import app.chat.group.AttachmentUploader;
import app.chat.group.NoteUploadHelper;
import app.study.main.base.ActivityStarter;
import app.study.main.base.KeyboardAwareActivity;
import app.main.mobile.cache.NoteCache;
import app.client.mobile.clouddisk.CloudDiskUtils;
import app.study.main.cloud.CloudUploadTask;
import app.study.main.cloud.UploadProgressPopup;
import app.mobile.main.common.AppConstants;
import app.core.mobile.common.ThreadPools;
import app.study.main.common.popup.ListPopup;
import app.event.ChatStateEvent;
import app.core.mobile.forward.ForwardHelper;
import app.study.main.group.TopicCreateTask;
import app.study.main.group.TopicEditTask;
import app.study.main.group.course.CourseTags;
import app.mobile.study.topic.history.TopicHistoryDao;
import app.study.main.group.image.ImageChoosePopup;
import app.study.main.group.operation.OperationItemListener;
import app.topic.editor.MessageForwarder;
import app.study.main.group.panel.OperationPanelFragment;
import app.study.main.group.select.PhotoDirectory;
import app.core.main.live.LiveSessionHelper;
import app.study.main.livecheck.LiveChecker;
import app.study.main.resource.ResourceSelectHelper;
import app.study.main.sync.TopicSyncHelper;
import app.study.main.topic.AttachmentCollector;
import app.study.main.topic.event.TopicPostedEvent;
import app.study.main.topic.forward.ForwardTargetHelper;
import app.core.main.note.select.NoteSelector;
import app.study.main.topic.recent.RecentTargetRecorder;
import app.study.main.topic.forward.TargetSelectPopup;
import app.note.upload.ImageUploadUtil;
import app.study.main.util.PermissionHelper;
import app.note.upload.PrefUtils;
import app.study.main.util.RecentPhotoHelper;
import app.study.main.util.VideoCapture;
import app.study.picker.SelectedGroups;
import app.study.picker.SelectedItems;
import app.main.config.AppPaths;
import app.study.voice.VoiceRecordFragment;
import app.main.media.recorder.RecordingManager;
import app.base.common.input.DialogHelper;
import app.study.widget.PathUtils;
import app.study.widget.dialog.CustomDialog;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建话题界面
 */
public class CreateTopicActivity extends KeyboardAwareActivity implements View.OnClickListener, VoiceRecordFragment.RecordListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     * REQUEST_NOTE and REQUEST_NOTE_SELECT are also handed to NoteSelector.open, so the note
     * picker answers with one of them.
     */
    public static final int REQUEST_PERMISSION = 65298;
    public static final int REQUEST_CAMERA = 65313;                               // 拍照
    public static final int REQUEST_ALBUM = 65314;                                // 相册
    public static final int REQUEST_GALLERY_EDIT = 65315;
    public static final int REQUEST_WEB_QA = 65316;
    public static final int REQUEST_NOTE_SELECT = 65317;
    public static final int REQUEST_NOTE = 65318;                                 // 选择笔记界面
    public static final int REQUEST_RESOURCE = 65319;                             // 选择资源库资源
    public static final int REQUEST_WEB_VIEWER = 65320;
    public static final int REQUEST_UNHANDLED = 65321;
    public static final int REQUEST_RED_PAPER = 61216;                            // 选择红包
    public static final int REQUEST_EXAMINATION = 61217;                          // 测验
    public static final int REQUEST_ATTACH = 65322;
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int REQUEST_CHAT_GROUP = 61218;                           // 选择群聊、讨论组
    public static final int REQUEST_GRID_EDIT = 61219;
    /**
     * Same value as FROM_CHOOSE_GROUP (61221). The fromMode checks in updateTitleBar and
     * showTitleClickListener compare against this name, so an intent using either constant gets
     * the group-picker title bar.
     */
    public static final int FROM_GROUP_PICKER = 61221;
    public static final int REQUEST_ALBUM_PREVIEW = 61222;
    public static final int REQUEST_FILE_MANAGER = 61223;
    public static final int REQUEST_LINKER = 61224;
    public static final int REQUEST_OVERLAY_PERMISSION = 61225;                   // 录音请求悬浮窗口权限
    public static final int REQUEST_LOCATION = 61232;                             // 地图选择地址
    /**
     * Count of pictures in selectedImages that the limit checks (maxImages, maxSelectImages) read.
     * Each path that adds or removes a picture updates it by hand rather than deriving it from the
     * list. Because it is static, every instance of the screen shares it, and onDestroy puts it
     * back to 0.
     */
    public static int imageCount;
    /**
     * inputMode is INPUT_MODE_KEYBOARD while the footer panel is open (set by showPanelDelayed)
     * and INPUT_MODE_NORMAL after resetOperaPanel. The btnOperaPanel click reads it to decide
     * whether to open or close the panel.
     */
    public static final int INPUT_MODE_NORMAL = 100;
    public static final int INPUT_MODE_KEYBOARD = 101;
    /**
     * Fragment tags used to find the voice recorder and the operation panel inside
     * R.id.fl_footer_panel, so they can be shown, hidden or removed without holding the only
     * reference.
     */
    public static final String TAG_VOICE = "voice";
    public static final String TAG_OPERATION = "operation";
    /**
     * Values of the "from" int in the args bundle that readArguments branches on: FROM_NEW_GROUP
     * builds a group from bare ids, and FROM_EDIT_TOPIC loads the topic from the network.
     */
    public static final int FROM_NEW_GROUP = 1;
    public static final int FROM_EDIT_TOPIC = 2;
    public static final int FROM_CHOOSE_GROUP = 61221;
    /**
     * Loader ids. LOADER_TOPIC_BODY is the topic-body fetch in edit mode, and LOADER_RESULT is the
     * id that handleLoaderResult reacts to.
     */
    public static final int LOADER_TOPIC_BODY = 65280;
    public static final int LOADER_RESULT = 65281;
    /**
     * Static pool on which attachUri turns a picked video Uri into an upload attachment, keeping
     * that work off the main thread.
     */
    public static Executor uploadExecutor = ThreadPools.getExecutor();

    /**
     * sendTask submits new topics and sendTask2 submits edits. Both are replaced on each send and
     * cancelled through cancelTask when the user backs out during submission.
     */
    public TopicCreateTask sendTask;
    public TopicEditTask sendTask2;
    public File cameraFile;
    /**
     * Pictures shown in the grid. Created in initContent; items marked fromServer came from the
     * edited topic and are sent as URLs, while the rest are local files that are uploaded at send
     * time.
     */
    public List<AlbumItem> selectedImages;
    public String voiceTag;
    public TopicTextWatcher titleWatcher;
    public TopicTextWatcher contentWatcher;
    public TopicHistoryDao topicHistoryManager;
    public NoteBook noteBook;
    public Group group;
    public int contentWidth;
    public ImageChoosePopup layerPopup;
    public LoaderManager loaderManager;
    public int fromMode;
    public RecentPhotoHelper fileUploader;
    public TopicHistory topicHistory;
    public TargetSelectPopup attachPopupFragment;
    public TopicFolder topicFolder;
    public PopupWindow attachPopup;
    public RelativeLayout operaPanel;
    public PopupWindow previewPopup;
    public ImageView operaPanelButton;
    public PopupWindow morePopup;
    public AttachmentCollector attachmentLoader;

    /**
     * True from the moment toggleVoicePanel adds the recorder fragment (or onRecordReady fires)
     * until the recording is closed, cancelled or completed. While true, hasUnsavedChanges always
     * reports a change and the panel button only switches between the panel and the keyboard.
     */
    public boolean voiceMode;
    public TextView uploadingText;
    public ImageView cameraButton;
    public ImageView voiceButton;
    public ImageView picButton;
    public CheckBox remindCheckBox;
    public LinearLayout remindLayout;

    public AttachmentViewLayout attachmentLayout;
    public TopicGridView imageGrid;
    public CourseGroupClassItem courseGroupClass;
    public TextView cancelView;
    public View imageCountView;
    public TextView sendView;

    public TextView voiceTagView;
    public AtToInBlueEditText titleEdit;
    public VoiceRecordFragment voiceFragment;
    public AtToInBlueEditText contentEdit;
    public View loadingView;
    public FrameLayout footerPanel;
    public TextView loadingText;
    public View rootView;
    public TextView titleBar;
    /**
     * Random id for this screen's recordings, made in onCreate. It is handed to the voice
     * fragment, compared with RecordingManager.getCurrentUuid before sending, and released in
     * onDestroy.
     */
    public String recordUuid;

    public RelativeLayout imageGridLayout;

    public FrameLayout footerContainer;
    public ViewAttachment viewAttachment;
    /**
     * 是否正在请求提交
     */
    public boolean submitting = false;
    public boolean enabled = true;
    public int titleLineLimit = 32;
    /**
     * Topic uuid supplied by the args in FROM_EDIT_TOPIC mode. buildUploadParam sends it as the
     * topic uuid in that mode instead of topic.getUuid().
     */
    public String uuidString = null;

    public Handler handler = new Handler();
    public Topic topic = null;
    /**
     * Starts as topic == null in readArguments, but FROM_EDIT_TOPIC forces it to false even though
     * topic is still null until the body loader delivers it.
     */
    public boolean isNewTopic = true;
    /**
     * Uuid of a new topic, created lazily in buildUploadParam and kept across retries, so a resend
     * after a failed attempt carries the same uuid. submitCallback clears it after a successful
     * post.
     */
    public UUID uuid;
    public Bundle args;
    /**
     * Attachments restored from a saved draft by fillFromHistory before they are merged into
     * attachments.
     */
    public List<Attachment> historyAttachments = new ArrayList<>();
    /**
     * Attachments to be posted. Every add goes through addAttachments, which drops entries that
     * compareTo reports as already present.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();

    public int inputMode = INPUT_MODE_NORMAL;
    public View loadingView2;
    public View reloadView;
    public boolean voiceRecording = false;
    public boolean recordStopped = true;
    public View toolbarView;

    public View bottomLayout;
    public ImageView hideKeyboardButton;
    public OperationPanelFragment operationFragment;
    public View bottomView;
    /**
     * Per-pick cap: the album picker, the new-picture shortcut and the album-preview result all
     * stop at 9 pictures.
     */
    public int maxSelectImages = 9;
    public View newPictureView;
    public ImageView newPictureImage;
    public AlbumItem latestPicture;
    /**
     * Total picture cap used by pickAlbumImages, openCamera and the camera buttons.
     */
    public int maxImages = 20;
    public Handler uploadHandler = new Handler();


    public static int getImageCount() {
        return imageCount;
    }

    /**
     * Post-decrement, so the caller gets the count as it was before the decrement; with imageCount
     * 3 the call returns 3 and leaves 2.
     */
    public static int decrementImageCount() {
        return imageCount--;
    }

    /**
     * Menu labels for showLocalFileMenu. Its listener maps a choice back by comparing the chosen
     * text with these same string resources, so the labels act as the keys.
     */
    private List<String> buildAttachMenuItems() {
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getResources().getString(R.string.pc_file));
        menuItems.add(getResources().getString(R.string.pupop_window_local_file));
        return menuItems;
    }

    private void openNoteBookPicker() {
        ForwardTargetHelper.openNoteBookPicker((Activity) this, (Fragment) null);
    }

    /**
     * Asks the album for at most the remaining room, capped at maxSelectImages. With maxImages 20:
     * if imageCount is 15, limit is 5, so imgMaxSize is 5 and "from_group" is added; if imageCount
     * is 5, limit is 15, so imgMaxSize is 9 and no "from" extra is sent.
     */
    private void pickAlbumImages() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("canChooseOriginalImg", 1);
        int limit = maxImages - imageCount;
        // Full grid: only a toast is shown and the album is not opened.
        if (limit == 0) {
            ToastUtils.show(this, String.format(getString(R.string.choose_pic_max_count), maxImages));
            return;
        }
        if (limit < maxSelectImages) {
            intent.putExtra("imgMaxSize", limit);
        } else {
            intent.putExtra("imgMaxSize", maxSelectImages);
        }
        if (limit < maxSelectImages) {
            intent.putExtra("from", "from_group");
        }
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Opens a preview of only the recent photo. Its result, REQUEST_ALBUM_PREVIEW, lands in the
     * onActivityResult branch that appends the chosen items and trims the list to 9.
     */
    private void previewLatestPicture() {
        Intent intent = new Intent(CreateTopicActivity.this, AlbumPreviewActivity.class);
        intent.putExtra("canChooseOriginalImg", 1);
        ArrayList<AlbumItem> images = new ArrayList<>();
        images.add(latestPicture);
        intent.putExtra("showImgList", images);
        startActivityForResult(intent, REQUEST_ALBUM_PREVIEW);
    }

    /**
     * Registers chatGroupCallback on the shared PhotoDirectory before opening it, so the chosen
     * group becomes the topic's target group. openGroupAttachSelector registers groupCallback
     * instead, which turns selections into attachments.
     */
    private void openGroupSelector() {
        PhotoDirectory.getInstance().setCallback(chatGroupCallback);
        PhotoDirectory.open(CreateTopicActivity.this, "小组");
    }

    /**
     * Opens the PC-file web page with startActivity, so nothing comes back through
     * onActivityResult from this page.
     */
    private void openTextEditor() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(UrlFactory.pcFileUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(CreateTopicActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Lets the user pick up to 20 cloud-disk files or resources and observes the returned LiveData
     * with this activity as lifecycle owner. CloudDiskFile1 and Resource items are converted to
     * attachments, any other type is skipped, and a null list adds nothing.
     */
    private void openCloudDiskSelector() {
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setMaxCount(20);
        cloudSelectRules.setSupportExp(new ArrayList<String>());
        cloudSelectRules.setChooseResource(1);
        cloudSelectRules.setResourceFolderSelectable(true);
        cloudSelectRules.setChooseSuKe(1);
        cloudSelectRules.setSubscribeSupportExp(ResourceSelectorFragment.getSubscribeSupportExp());
        ARouter.getInstance().navigation(ICloudDiskService.class).selectFiles(this, cloudSelectRules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> attachFiles) {
                if (attachFiles != null) {
                    List<Attachment> attachments = new ArrayList<>();
                    for (Object object : attachFiles) {
                        if (object instanceof CloudDiskFile1) {
                            attachments.add(ForwardHelper.toAttachment((CloudDiskFile1) object));
                        } else if (object instanceof Resource) {
                            attachments.add(ForwardHelper.toAttachment((Resource) object, AccountManager.getInstance().getAccount()));
                        }
                    }
                    addAttachments(attachments);
                }
            }
        });
    }

    /**
     * True when any attachment has type 29 or 26, the two types that hasFailedMedia reads video
     * and voice payloads from.
     */
    private boolean hasMediaAttachment() {
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 29 || attachment.getAttachmentType() == 26)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the footer to the plain input state, the reverse of showPanelDelayed: panel and
     * footer hidden, camera and voice buttons back, mode INPUT_MODE_NORMAL. An idle voice session
     * also posts ChatStateEvent(false) and shows the voice tag again.
     */
    private void resetOperaPanel() {
        operationFragment.setCurrentItem(0);
        footerPanel.setVisibility(View.GONE);
        operaPanel.setVisibility(View.GONE);
        cameraButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
        picButton.setVisibility(View.GONE);
        operaPanelButton.setImageResource(R.drawable.note_panel_open);
        inputMode = INPUT_MODE_NORMAL;
        imageCountView.setVisibility(View.GONE);
        if (voiceMode && !voiceRecording) {
            EventBus.getDefault().post(new ChatStateEvent(false));
            voiceTagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 立即隐藏软键盘
     */
    private void hideKeyboardNow() {
        // Needs a focused view for its window token; with nothing focused the call does nothing.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // 把草稿内容填入相应组件
    private void fillFromHistory() {
        if (group != null) {
            group.getId();
        }
        // No stored draft means nothing to restore, and the views keep their empty state.
        if (topicHistory == null) {
            return;
        }
        String title = topicHistory.getTitle();
        String content = topicHistory.getContent();
        String selImagePaths = topicHistory.getSelectImg();

        if (title.length() > 0) {
            titleEdit.setText(title);
            titleEdit.setSelection(StringUtils2.isBlank(titleEdit.getText().toString()) ? 0 : titleEdit.getText().toString().length());
        }
        if (content.length() > 0) {
            contentEdit.setText(content);
            contentEdit.setSelection(StringUtils2.isBlank(contentEdit.getText().toString()) ? 0 : contentEdit.getText().toString().length());
        }
        if (selImagePaths.length() > 0) {
            int count = 0;
            // Draft picture paths are stored joined by ";". Only files still on disk are kept, and
            // imageCount becomes the kept count. Example: "a.jpg;b.jpg" with b.jpg deleted gives
            // one picture and imageCount 1.
            String[] imgArr = selImagePaths.split(";");
            for (int i = 0; i < imgArr.length; i++) {
                AlbumItem item = new AlbumItem();
                item.setMediaPath(imgArr[i]);
                // 判断文件是否存在
                File file = new File(imgArr[i]);
                if (file.exists()) {
                    selectedImages.add(item);
                    count++;
                }
            }
            imageCount = count;
            imageGrid.notifyDataSetChanged();
        }
        // Draft attachments are stored as JSON and read back with a TypeToken for
        // ArrayList<Attachment>. They then go through addAttachments, which also writes the draft
        // again.
        String historyMedia = topicHistory.getAttachments();
        if (!StringUtils2.isEmpty(historyMedia)) {
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            historyAttachments = JsonParser.get().fromJson(historyMedia, type);
            addAttachments(historyAttachments);
        }
    }

    // 初始化各组件内容
    private void initContent() {
        // Must run after initViews, because it sets the adapter on imageGrid. It makes a fresh
        // selectedImages list, so in edit mode it is called only once the loaded topic is in
        // place.
        selectedImages = new ArrayList<>();
        TopicImageGridAdapter adapter = new TopicImageGridAdapter(this);
        imageGrid.setAdpter(adapter);
        if (isNewTopic) { // 创建
            titleBar.setText(getString(R.string.topiclist_createTopic));
            fillFromHistory();
        } else { // 编辑
            titleBar.setText("编辑话题");
            fillFromTopic();
        }
    }

    /**
     * Fills the views from the loaded topic. Each server picture becomes an AlbumItem with the
     * full URL as mediaUrl, the thumbnail as mediaPath and fromServer true, so buildUploadParam
     * sends its URL back instead of uploading it again. imageCount is set to the server picture
     * count.
     */
    private void fillFromTopic() {
        String title = topic.getTitle();
        String textContent;
        if (topic.getTopicBody() != null) {
            textContent = topic.getTopicBody().getText_content();
            if (!StringUtils2.isEmpty(textContent)) {
                contentEdit.setText(textContent);
                contentEdit.setSelection(StringUtils2.isBlank(contentEdit.getText().toString()) ? 0 : contentEdit.getText().toString().length());
            }
        }
        if (!StringUtils2.isEmpty(title)) {
            titleEdit.setText(title);
            titleEdit.setSelection(StringUtils2.isBlank(titleEdit.getText().toString()) ? 0 : titleEdit.getText().toString().length());
        }
        List<TopicImage> images = topic.getTopicBody().getImg_data();
        if (null != images && !images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                AlbumItem item = new AlbumItem();
                TopicImage image = images.get(i);
                item.setMediaUrl(image.getImgUrl());
                item.setMediaPath(image.getLitimg());
                item.setFromServer(true);
                selectedImages.add(item);
            }
            imageCount = images.size();
            imageGrid.notifyDataSetChanged();
        }
        List<Attachment> attachmentList = topic.getTopicBody().getAttachment();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            addAttachments(attachmentList);
        }
    }

    // 初始化操作面板
    private void initPresenter() {
        // Builds the attachment panel fragment once. Its flags come from the group: normal or
        // special is decided by isSpecialGroup, and manage rights by addMem == 1. Without a group,
        // the fragment keeps its own defaults.
        operationFragment = new OperationPanelFragment();
        operationFragment.setOperationListener(new AttachmentMenuListener());
        if (group != null) {
            operationFragment.setNormalGroup(!isSpecialGroup(group));
            operationFragment.setSpecialGroup(isSpecialGroup(group));
            if (group.getGroupAuth() != null)
                operationFragment.setCanManage(group.getGroupAuth().getAddMem() == 1 ? true : false);
        }
    }

    // 初始化加载器
    private void initLoaders() {
        // Must run before readArguments, since readArguments calls initViews, which in
        // FROM_EDIT_TOPIC mode starts loadTopicBody and uses loaderManager at once.
        loaderManager = getSupportLoaderManager();
        attachmentLoader = new AttachmentCollector(this);
        fileUploader = new RecentPhotoHelper(getApplicationContext());
    }

    private void readArguments() {
        args = getIntent().getBundleExtra("args");
        // Without the bundle, the screen finishes and returns before any view is bound.
        if (args == null) {
            finish();
            return;
        }
        group = args.getParcelable("groupInfo");
        topic = args.getParcelable("topic");
        topicFolder = args.getParcelable("folder");
        courseGroupClass = args.getParcelable("courseGroupClassInfo");
        isNewTopic = topic == null;
        fromMode = args.getInt("from");

        String topicId = null;

        // Entering from a new group passes only ids. A bare Group is built from them and written
        // back into args under "groupInfo".
        if (fromMode == FROM_NEW_GROUP) {
            String groupId = args.getString("groupId");
            String gbbsId = args.getString("groupBBSId");
            group = new Group();
            group.setId(groupId);
            group.setBbsid(gbbsId);
            args.putParcelable("groupInfo", group);
        } else if (fromMode == FROM_EDIT_TOPIC) {
            isNewTopic = false;
            topicId = args.getString("topicId");
            uuidString = args.getString("uuid");
        }

        topicHistoryManager = TopicHistoryDao.getInstance(this);

        initViews(topicId, uuidString);

        // The other modes already have what they need, so the views are filled and the send button
        // state set right away. A stored draft is looked up by uid, group id, bbs id and topic
        // uuid only when a topic was passed in.
        if (fromMode != FROM_EDIT_TOPIC) {
            if (topic != null) {
                topicHistory = topicHistoryManager.find(AccountManager.getInstance().getAccount().getUid(), group.getId(),
                        group.getBbsid(), topic.getUuid());
            }
            initContent();
            refreshSendState();
            initFromSource();
        }
    }

    /**
     * A source of 1 swaps the send label and the screen title for the periodical variants. The
     * title bar is then refreshed for the group modes.
     */
    private void initFromSource() {
        int source = args.getInt("source", 0);
        if (source == 1) {
            sendView.setText(R.string.submit);
            titleBar.setText(R.string.create_new_topic_qikan);
        }
        updateTitleBar();
    }

    // 用户编写的内容是否有改动，没有改动则直接退出，有改动的话提示用户
    private boolean hasUnsavedChanges() {
        // Any voice session, recording or not, counts as unsaved work, so leaving always asks for
        // confirmation.
        if (voiceMode) {
            return true;
        }

        // New topic: non-blank title or content counts as a change. Otherwise the topic counts as
        // changed only if pictures or attachments were added.
        if (isNewTopic) {
            Editable title = titleEdit.getText(), content = contentEdit.getText();
            if (StringUtils2.isBlank(title.toString()) && StringUtils2.isBlank(content.toString())) {
                if (!selectedImages.isEmpty()) {
                    return true;
                }
                return !attachments.isEmpty();
            } else {
                return true;
            }
        } else {
            // Edit mode with no loaded body (for example, the load failed) has nothing to compare
            // against, so back leaves without asking.
            if (topic == null || topic.getTopicBody() == null) {
                return false;
            }
            TopicBody tb = topic.getTopicBody();
            String title = tb.getTitle();
            if (title == null) {
                title = "";
            }
            String textContent = tb.getText_content();
            if (textContent == null) {
                textContent = "";
            }
            if (titleEdit.getText().toString().equals(title) && contentEdit.getText().toString().equals(textContent)) {
                // 检测图片
                boolean imageAdded = false;
                // Any local picture means pictures were added. Otherwise the counts are compared:
                // three server pictures with one removed leaves 2 against 3, so a change is
                // reported. If the server list is null and no local picture exists, no change is
                // reported.
                for (int i = 0; selectedImages != null && i < selectedImages.size(); i++) {
                    if (!selectedImages.get(i).isFromServer()) {
                        imageAdded = true;
                        break;
                    }
                }
                boolean diff = false;
                if (!imageAdded && tb.getImg_data() != null) {
                    if (selectedImages.size() != tb.getImg_data().size()) {
                        diff = true;
                    }
                } else {
                    diff = imageAdded;
                }
                // 检测附件
                List<Attachment> attachments = topic.getTopicBody().getAttachment();
                // containsAll in both directions uses equals, so reordering attachments is not a
                // change. A null server list counts as changed only when local attachments exist.
                if (attachments == null ? !this.attachments.isEmpty() : (!attachments.containsAll(this.attachments) || !this.attachments.containsAll(attachments))) {
                    return true;
                }
                return diff;
            } else {
                return true;
            }
        }
    }

    // 限制标题换行
    private boolean titleOverflow() {
        // Estimates the title width as 17 px per character plus 32 px and compares it with the
        // screen width. On a 1080 px screen, 62 characters give 1086, which counts as overflowing,
        // while 61 give 1069, which does not.
        return titleEdit.getText().toString().length() * 17 + 32 >= DensityUtils.getScreenWidth(this);
    }

    // 是否有上传失败的音视频文件
    private boolean hasFailedMedia() {
        // A voice (type 26) or video (type 29) attachment counts as failed when its payload exists
        // but both objectId and objectId2 are blank. The send click uses this to hold back the
        // post.
        for (Attachment attachment1 : attachments) {
            if (attachment1.getAttachmentType() == 26) {
                if (attachment1.getAtt_voice() != null
                        && StringUtils2.isBlank(attachment1.getAtt_voice().getObjectId2())
                        && StringUtils2.isBlank(attachment1.getAtt_voice().getObjectId())) {
                    return true;
                }
            } else if (attachment1.getAttachmentType() == 29) {
                if (attachment1.getAtt_video() != null
                        && StringUtils2.isBlank(attachment1.getAtt_video().getObjectId2())
                        && StringUtils2.isBlank(attachment1.getAtt_video().getObjectId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the file manager for the "/Upload-Files" destination in mode 2. The picked files come
     * back under "data" in the REQUEST_FILE_MANAGER branch and are converted with
     * CloudDiskUtils.toAttachments.
     */
    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * Every branch sets remindLayout to GONE. Only a new topic whose group grants addMem == 1 also
     * gets the click listener that leads to toggleRemind.
     */
    private void updateAttachButton() {
        if (group == null) {
            return;
        }
        GroupAuth auth = (group.getGroupAuth());
        if (auth != null) {
            if (auth.getAddMem() == 1 && isNewTopic) {
                remindLayout.setVisibility(View.GONE);
                // 提醒按钮点击事件
                remindLayout.setOnClickListener(this);
            } else {
                remindLayout.setVisibility(View.GONE);
            }
        } else {
            remindLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新标题栏的小组名称与下拉图标
     */
    private void updateTitleBar() {
        // Only the home-group and group-picker modes rewrite the title. The prefix "[小组] " is 5
        // characters, so span 0..5 gets the 13 sp size and span 5..end gets the color. With name
        // "Math" the colored part is "Math" at indices 5..9.
        if (fromMode == AppConstants.FROM_HOME_GROUP || fromMode == FROM_GROUP_PICKER) {
            String titleName = "[小组] " + group.getName();
            SpannableString builder = new SpannableString(titleName);
            int end = titleName.length();
            // The picker mode uses blue text and ic_down; home-group mode uses dark text and
            // blue_ic_down. The arrow is flipped to blue_ic_up while the target popup is open.
            if (fromMode == FROM_GROUP_PICKER) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")),
                        5, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleBar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            } else {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                        5, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleBar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            }
            builder.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this, 13.0F)),
                    0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleBar.setText(builder);
            titleBar.setCompoundDrawablePadding(DensityUtils.dp2px(this, 5.0F));
            showTitleClickListener();
        }
        updateAttachButton();
    }

    /**
     * Runs on a pool thread because saveToAlbum and the broadcast touch files. Any exception is
     * printed and ignored, so a failed gallery save never reaches the user. The
     * MEDIA_SCANNER_SCAN_FILE broadcast asks the system to index the new photo.
     */
    private void scanCameraFile() {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (cameraFile != null && cameraFile.exists()) {
                    try {
                        RecentPhotoHelper helper = new RecentPhotoHelper(getApplicationContext());
                        helper.saveToAlbum(CreateTopicActivity.this, voiceTag, cameraFile.getAbsolutePath());
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.fromFile(cameraFile));
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Only new topics keep drafts. Each call rebuilds the whole draft from the current views and
     * lists and saves it, so it runs after every text change, picture add or attachment add.
     */
    private void refreshDraft() {
        if (!isNewTopic) {
            return;
        }
        TopicHistory history = buildTopicHistory();
        topicHistoryManager.save(history);
    }

    /**
     * Stores the recent photo's token time. loadLatestPicture compares against it so the same
     * photo is offered only once; commit writes synchronously.
     */
    private void saveRecentPictureTime() {
        SharedPreferences preferences = getSharedPreferences("recent_picture", MODE_PRIVATE);
        preferences.edit().putLong("last_picture_time", latestPicture.getTokenTime()).commit();
    }

    private void openLocationMap() {
        Intent intent = new Intent(CreateTopicActivity.this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * Before the gallery opens, each picture's PreviewConfig gets edit, replace and showOpt set to
     * 1, creating the config when it is missing, so the gallery allows editing. Its result
     * replaces the list under REQUEST_GALLERY_EDIT.
     */
    private void markImagesEditable() {
        if (selectedImages == null || selectedImages.isEmpty()) return;
        for (AlbumItem image : selectedImages) {
            if (image != null) {
                PreviewConfig config = image.getConfig();
                if (config == null) config = new PreviewConfig();
                config.setEdit(1);
                config.setReplace(1);
                config.setShowOpt(1);
                image.setConfig(config);
            }
        }
    }

    /**
     * Adds the recent photo unless a picture with the same mediaPath is already selected. The
     * photo's time is recorded and the prompt hidden either way, so it is not offered again.
     */
    private void addLatestPicture() {
        if (latestPicture != null) {
            if (!containsAlbumItem(latestPicture)) {
                selectedImages.add(latestPicture);
                imageCount++;
                imageGrid.notifyDataSetChanged();
                refreshSendState();
            }
            saveRecentPictureTime();
        }
        newPictureView.setVisibility(View.GONE);
    }

    // 构建提交话题的参数
    private TopicUploadParam buildUploadParam() {
        // Returns null in three cases, and callers must stop on null: a group with neither id nor
        // bbs id (toast), a guest account (login opened, screen finished), or an edit with nothing
        // changed (hands off to onBackPressed). A null group passes with empty ids.
        String groupId = "", groupBBSId = "";
        if (group != null) {
            groupId = group.getId();
            groupBBSId = group.getBbsid();
            if (StringUtils2.isEmpty(groupId) && StringUtils2.isEmpty(groupBBSId)) {
                ToastUtils.show(this, "未选择小组");
                return null;
            }
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            finish();
            return null;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // Edit-mode change check, like hasUnsavedChanges, but attachment counts are also compared.
        if (!isNewTopic) {
            // 检测图片是否有修改
            boolean imagesChanged = false;
            for (int i = 0; i < selectedImages.size(); i++) {
                AlbumItem item = selectedImages.get(i);
                if (!item.isFromServer()) {
                    imagesChanged = true;
                    break;
                }
            }
            if (!imagesChanged) {
                imagesChanged = selectedImages.size() != (topic.getTopicBody().getImg_data() == null ? 0 : topic.getTopicBody().getImg_data().size());
            }

            // 检测附件是否有变化
            List<Attachment> attachments1 = topic.getTopicBody().getAttachment();
            boolean attachmentChanged = false;
            if (attachments1 != null) {
                attachmentChanged = !attachments1.containsAll(attachments) || !attachments.containsAll(attachments1);
                // The count check catches what two-way containsAll misses: a local list [A, A]
                // against a server list [A] contains the same elements, but 2 differs from 1.
                if (!attachmentChanged) {
                    attachmentChanged = attachments.size() != topic.getTopicBody().getAttachment().size();
                }
            } else if (attachments != null && attachments.size() > 0) {
                attachmentChanged = true;
            }
            // 检测标题和内容
            String title1 = topic.getTitle();
            String content1 = topic.getTopicBody().getText_content();
            if (title1 == null) {
                title1 = "";
            }

            if (content1 == null) {
                content1 = "";
            }
            if (title1.equals(title) && content1.equals(content) && !imagesChanged && !attachmentChanged) {
                // 未修改
                onBackPressed();
                return null;
            }
        }

        // 构造用于上传的参数
        TopicUploadParam param = new TopicUploadParam();
        param.setCircleId(groupId);
        param.setGroupBBSId(groupBBSId);
        param.setPuid(puid);
        param.setUid(uid);
        // Edits send the existing topic id and the "maxW" arg. The uuid comes from the args in
        // FROM_EDIT_TOPIC mode, otherwise from the passed topic.
        if (!isNewTopic) {
            param.setTopicId("" + topic.getId());
            param.setMaxW(args.getInt("maxW"));
            if (fromMode == FROM_EDIT_TOPIC) {
                param.setUuid("" + uuidString);
            } else if (topic != null) {
                param.setUuid("" + topic.getUuid());
            }
        } else { // 创建
            // Reused if already set, so repeated attempts of one new topic share a uuid.
            if (uuid == null) {
                uuid = UUID.randomUUID();
            }
            param.setUuid(uuid.toString());
        }
        if (courseGroupClass != null) {
            param.setTags(CourseTags.build(courseGroupClass, 0));
        }
        param.setTitle(title);
        param.setContent(content);
        int count = selectedImages.size();
        List<AlbumItem> localImages = new ArrayList<>();
        String serverUrls = "";
        // Server pictures are sent as URLs, each followed by ";", while local ones are collected
        // for upload. Two server pictures give "u1;u2;", and none gives the single ";".
        for (int i = 0; i < count; i++) {
            AlbumItem item = selectedImages.get(i);
            if (item.isFromServer()) {
                serverUrls += item.getMediaUrl() + ";";
            } else {
                localImages.add(selectedImages.get(i));
            }
        }
        if (serverUrls.length() == 0) {
            serverUrls = ";";
        }
        param.setFiles(localImages);
        // Only edits send the server URL list up front; sendTopicInBackground later appends the
        // new upload URLs to it.
        if (!isNewTopic && (serverUrls.length() != 0 || localImages.size() != 0)) {
            param.setFilesUrl(serverUrls);
        }

        // Posting into a folder sends its id, plus its folder uuid when that is not empty.
        if (topicFolder != null) {
            if (!TextUtils.isEmpty(topicFolder.getFolder_uuid())) {
                param.setFolder_uuid(topicFolder.getFolder_uuid());
            }
            param.setFolderId("" + topicFolder.getId());
        }

        // Null entries are removed from the live attachments list. Video and voice entries that
        // already have a server object id have their local path cleared on the shared objects
        // before serializing, so later drafts also see the cleared path.
        if (attachments != null) {
            Iterator<Attachment> iterator = attachments.iterator();
            while (iterator.hasNext()) {
                Attachment attachment = iterator.next();
                if (attachment == null) { // 数据异常
                    iterator.remove();
                    continue;
                }
                if (attachment.getAttachmentType() == 29) {
                    AttVideo video = attachment.getAtt_video();
                    if (video != null && (!StringUtils2.isBlank(video.getObjectId()) || !StringUtils2.isBlank(video.getObjectId2()))) {
                        video.setFile_path(null);
                    }
                }
                if (attachment.getAttachmentType() == 26) {
                    AttVoice voice = attachment.getAtt_voice();
                    if (voice != null && (!StringUtils2.isBlank(voice.getObjectId()) || !StringUtils2.isBlank(voice.getObjectId2()))) {
                        voice.setLocal_Path(null);
                    }
                }
            }
            // An empty list leaves the attachment field unset rather than sending "[]".
            if (!attachments.isEmpty()) {
                param.setAttachment(JsonParser.get().toJson(attachments));
            }
        }
        if (remindCheckBox.isChecked()) {
            param.setRemind(1);
        } else {
            param.setRemind(0);
        }

        return param;
    }

    /**
     * Finds the newest photo on a plain background thread, then decides on the main thread whether
     * to offer it. The prompt shows only for a photo taken within the last 900000 ms (15 minutes)
     * that was not offered before. A photo taken 10 minutes ago (600000 ms) qualifies.
     */
    private void loadLatestPicture() {
        new Thread() {
            @Override
            public void run() {
                latestPicture = fileUploader.findLatest(CreateTopicActivity.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (latestPicture == null) return;
                        long nowTime = System.currentTimeMillis();
                        long recentPictureTime = latestPicture.getTokenTime();
                        // 最近的图片应该在一段时间内
                        if (nowTime - recentPictureTime >= 900000L) {
                            newPictureView.setVisibility(View.GONE);
                            return;
                        }
                        long lastAddedTime = getSharedPreferences("recent_picture", MODE_PRIVATE).getLong("last_picture_time", 0L);
                        // 时间段内的最近照片只能出现一次，添加过就不再提示用户
                        if (recentPictureTime == lastAddedTime) {
                            newPictureView.setVisibility(View.GONE);
                            return;
                        }
                        newPictureView.setVisibility(View.VISIBLE);
                        String path = "camera_default";
                        if (latestPicture != null) {
                            path = latestPicture.getThumbPath();
                            if (PathUtils.isEmpty(path)) {
                                path = latestPicture.getMediaPath();
                            } else {
                                File file = new File(path);
                                if (!file.exists()) {
                                    path = latestPicture.getMediaPath();
                                }
                            }
                        }
                        path = "file://" + path;
                        Glide.with(CreateTopicActivity.this).load(path).into(newPictureImage);
                        // The time is recorded as soon as the prompt shows, so the photo is
                        // offered at most once even if the user ignores it.
                        saveRecentPictureTime();
                    }
                });
            }
        }.start();
    }

    /**
     * Hides the voice fragment, adds the operation fragment under TAG_OPERATION only the first
     * time, then shows it. commitAllowingStateLoss lets these transactions run even after state is
     * saved.
     */
    private void showOperaFragment() {
        Fragment voice = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
        if (voice != null) {
            getSupportFragmentManager().beginTransaction().hide(voice).commitAllowingStateLoss();
        }
        if (getSupportFragmentManager().findFragmentByTag(TAG_OPERATION) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, operationFragment, TAG_OPERATION).commitAllowingStateLoss();
        }
        getSupportFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
        showPanelDelayed();
    }

    /**
     * During a submit, back cancels both tasks and stays on the screen; otherwise it closes the
     * keyboard and finishes. In both cases the stored draft is deleted and every pending voice and
     * video upload is cancelled through the shared uploaders.
     */
    private void handleBack() {
        if (submitting) {
            cancelTask(sendTask);
            cancelTask(sendTask2);
            loadingView.setVisibility(View.GONE);
            setSubmitting(false);
        } else {
            hideKeyboardNow();
            finish();
        }
        deleteDraft();
        stopMediaUploads();
    }

    /**
     * The explanation dialog appears only when turning the reminder on while the
     * "createTopicRemind" pref is still 0. The dialog sets it to 1 once acknowledged.
     */
    private void toggleRemind() {
        if (!remindCheckBox.isChecked() && PrefUtils.getInt(this, "createTopicRemind", 0) == 0) {
            showRemindDialog();
        }
        remindCheckBox.setChecked(!remindCheckBox.isChecked());
    }

    /**
     * Requests the keyboard hide first and applies the panel layout 50 ms later on the main
     * handler, switching to INPUT_MODE_KEYBOARD. An idle voice session also hides its tag right
     * away.
     */
    private void showPanelDelayed() {
        hideKeyboardNow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationFragment.setCurrentItem(0);
                footerPanel.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
                picButton.setVisibility(View.GONE);
                operaPanel.setVisibility(View.VISIBLE);
                operaPanelButton.setImageResource(R.drawable.icon_note_down);
                inputMode = INPUT_MODE_KEYBOARD;
                hideKeyboardButton.setVisibility(View.GONE);
                refreshAttachmentView();
                imageCountView.setVisibility(View.GONE);
            }
        }, 50L);
        if (voiceMode && !voiceRecording) {
            voiceTagView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新按钮状态，根据标题输入框，内容输入框，图片选择框有没有输入来决定
     */
    private void refreshSendState() {
        // The grid is hidden when no pictures are selected. Send is blue and clickable when the
        // trimmed title or content is non-empty, or any picture or attachment exists; otherwise it
        // is grey and unclickable.
        if (imageCount == 0) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
        }
        if (titleEdit.getText().toString().trim().length() > 0 ||
                contentEdit.getText().toString().trim().length() > 0 ||
                imageCount > 0 || attachments.size() > 0) {
            sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
            sendView.setClickable(true);
        } else {
            sendView.setTextColor(getResources().getColor(R.color.gray_999999));
            sendView.setClickable(false);
        }
    }

    /**
     * One popup is built lazily and reused. Album and camera choices start their flow and then
     * dismiss the popup after 210 ms.
     */
    private void showImageTipPopup() {
        if (layerPopup == null) {
            layerPopup = new ImageChoosePopup(this);
            layerPopup.setListener(new ImageChoosePopup.Listener() {
                @Override
                public void onAlbum() {
                    pickAlbumImages();
                    dismissImageTipDelayed();
                }

                @Override
                public void onCamera() {
                    openCamera();
                    dismissImageTipDelayed();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        layerPopup.show(rootView);
    }

    /**
     * LiveChecker decides whether live streaming may start; only on pass does openLiveWeb run, and
     * it has its own live and call checks.
     */
    private void checkLiveAndOpen() {
        LiveChecker.check(this, new LiveChecker.Callback() {
            @Override
            public void onPass() {
                openLiveWeb();
            }
        });
    }

    /**
     * Picker mode reopens the group selector. Other modes show a target popup offering notebooks,
     * groups and recent targets; each choice dismisses it and clears attachPopupFragment, so the
     * next click builds a fresh popup.
     */
    private void showTitleClickListener() {
        if (fromMode == FROM_GROUP_PICKER) {
            titleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupSelector();
                }
            });
        } else {
            titleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleBar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                    resetOperaPanel();
                    hideKeyboard();
                    if (attachPopupFragment == null) {
                        attachPopupFragment = new TargetSelectPopup();
                        attachPopup = attachPopupFragment.createPopup(CreateTopicActivity.this);
                        attachPopupFragment.setListener(new TargetSelectPopup.Listener() {

                            @Override
                            public void onNoteBook() {
                                openNoteBookPicker();
                                attachPopup.dismiss();
                                attachPopupFragment = null;
                            }

                            @Override
                            public void onGroup() {
                                openGroupSelector();
                                attachPopup.dismiss();
                                attachPopupFragment = null;
                            }

                            @Override
                            public void onHistory(ForwardHistory forwardHistory) {
                                attachPopup.dismiss();
                                attachPopupFragment = null;
                                loadingView.setVisibility(View.VISIBLE);
                                // Forwarding to a recent target shows loading until a callback
                                // fires. Picking one of the user's own notebooks finishes this
                                // screen; picking a group makes it the target, records it as
                                // recent and redraws the title.
                                ForwardTargetHelper.forwardTo(CreateTopicActivity.this, forwardHistory, new ForwardTargetHelper.Callback() {

                                    @Override
                                    public void onNoteBookSelected(NoteBook noteBook, boolean isMyBook) {
                                        loadingView.setVisibility(View.GONE);
                                        if (isMyBook) {
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onGroupSelected(Group selGroup, boolean attEnable) {
                                        loadingView.setVisibility(View.GONE);
                                        saveNewGroup(selGroup);
                                        group = selGroup;
                                        MessageForwarder forwarder = new MessageForwarder();
                                        forwarder.record(CreateTopicActivity.this, group);
                                        RecentTargetRecorder recorder = new RecentTargetRecorder();
                                        recorder.record(CreateTopicActivity.this, group);
                                        updateTitleBar();
                                    }
                                }, false);
                            }
                        });
                    }
                    // The listener is set on every click, so closing the popup always restores the
                    // down arrow.
                    attachPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            titleBar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                        }
                    });

                    // From API 24 the popup is placed in window coordinates just below the title
                    // view; older versions drop it down from the toolbar.
                    if (Build.VERSION.SDK_INT >= 24) {
                        int[] positions = new int[2];
                        v.getLocationInWindow(positions);
                        attachPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, positions[1] + v.getHeight());
                    } else {
                        attachPopup.showAsDropDown(toolbarView);
                    }
                    DialogHelper.getInstance().register(attachPopup);
                }
            });
        }
    }

    /**
     * Marks a recording as not stopped and asks for the overlay permission. Only a grant opens the
     * voice panel here; the REQUEST_OVERLAY_PERMISSION result branch also calls toggleVoicePanel.
     */
    private void requestOverlayPermission() {
        recordStopped = false;
        PermissionHelper.request(
                this,
                "android.permission.SYSTEM_ALERT_WINDOW",
                getString(R.string.permission_system_alert_window_rationale_record),
                REQUEST_OVERLAY_PERMISSION,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(String permission) {
                        toggleVoicePanel();
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                }
        );
    }

    private void openLinker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    /**
     * The choice is matched by its text against the same resources used in buildAttachMenuItems:
     * the local-file label opens the file manager and the PC-file label opens the web page.
     */
    private void showLocalFileMenu() {
        ListPopup popWindow = new ListPopup();
        popWindow.setItems(this, buildAttachMenuItems());
        popWindow.show(titleBar);

        popWindow.setOnItemSelectedListener(new ListPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String result) {
                // 本地文件
                if (StringUtils2.isEqual(result, getResources().getString(R.string.pupop_window_local_file))) {
                    openFileManager();
                } else if (StringUtils2.isEqual(result, getResources().getString(R.string.pc_file))) {
                    openTextEditor();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The first call adds the recorder fragment hidden, sets voiceMode and returns without showing
     * it. A later call (for example through onShowVoicePanel) shows it and opens the footer, while
     * an idle session posts ChatStateEvent(true) and hides the voice tag.
     */
    private void toggleVoicePanel() { // 切换语音窗口
        if (voiceMode) {
            Fragment operation = getSupportFragmentManager().findFragmentByTag(TAG_OPERATION);
            if (operation != null) {
                getSupportFragmentManager().beginTransaction().hide(operation).commitAllowingStateLoss();
            }
            getSupportFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
            showPanelDelayed();
            if (voiceMode && !voiceRecording) {
                EventBus.getDefault().post(new ChatStateEvent(true));
                voiceTagView.setVisibility(View.GONE);
            }
        } else {
            // Recording is refused during a voice call.
            if (VoiceCallManager.isInCall()) {
                ToastUtils.show(this, "正在语音通话，请稍后再试");
                return;
            }
            // A fragment that still exists from an earlier session is shown again instead of
            // creating a new one.
            if (getSupportFragmentManager().findFragmentByTag(TAG_VOICE) != null && voiceFragment != null) {
                getSupportFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
                showPanelDelayed();
                if (voiceMode && !voiceRecording) {
                    EventBus.getDefault().post(new ChatStateEvent(true));
                    voiceTagView.setVisibility(View.GONE);
                }
                return;
            }
            // The fragment receives this screen's recordUuid, so its recordings can be matched
            // later against RecordingManager.getCurrentUuid in onClick.
            Bundle args = new Bundle();
            args.putBoolean("imedite", true);
            args.putString("record_uuid", recordUuid);
            voiceFragment = new VoiceRecordFragment();
            voiceFragment.setArguments(args);
            voiceFragment.setEditMode(true);
            voiceFragment.setRecordListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment, TAG_VOICE).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
            voiceMode = true;
            voiceRecording = false;
        }
    }

    /**
     * Builds the test URL from the user's puid and the group id and sends buildPostData. The
     * created test comes back under "attachmentList" in the REQUEST_EXAMINATION branch.
     */
    private void openExamination() {
        WebViewerParams params = new WebViewerParams();
        String pUid = AccountManager.getInstance().getAccount().getPuid();
        String url = String.format(SchedulerConfig.BASE_URL + "testPaper/preAddQuestion?" +
                        "uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                new Object[]{pUid, group.getId()});
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostData(buildPostData());
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_EXAMINATION);
    }

    /**
     * Cancels every queued upload on both shared uploaders, not just this screen's, since both are
     * singletons obtained by context.
     */
    private void stopMediaUploads() {
        NoteUploadHelper.getInstance(this).cancelAll();
        AttachmentUploader.getInstance(this).cancelAll();
    }

    /**
     * Registers groupCallback so the groups, folders or topics picked become attachments rather
     * than changing the target group.
     */
    private void openGroupAttachSelector() {
        PhotoDirectory.getInstance().setCallback(groupCallback);
        PhotoDirectory.open(CreateTopicActivity.this);
    }

    /**
     * Ignored while a submit runs or on a rapid second tap. New topics go to sendTopicNow and
     * edits to sendTopicInBackground; the recent-photo prompt is hidden either way.
     */
    private void submitTopic() {
        if (!submitting && !CommonUtils.isFastClick()) {
            hideKeyboardNow();
            if (isNewTopic) {
                sendTopicNow();
            } else {
                sendTopicInBackground();
            }
            if (newPictureView.getVisibility() == View.VISIBLE) {
                newPictureView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refuses to open while a live session is running or a voice call is active. The live page's
     * result returns under REQUEST_WEB_VIEWER as "attachmentList".
     */
    private void openLiveWeb() {
        if (LiveSessionHelper.isLiving()) {
            LiveSessionHelper.showLivingTip(this);
            return;
        }
        if (VoiceCallManager.isInCall()) {
            ToastUtils.show(this, "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = UrlFactory.liveUrl(this, 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Passes the live attachments list to the layout in edit mode. Its remove callback deletes the
     * first entry that compareTo matches and then refreshes the send button.
     */
    private void refreshAttachmentView() {
        if (attachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setEditMode(true);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Attachment attachment) {
                    Iterator<Attachment> iterator = attachments.iterator();
                    while (iterator.hasNext()) {
                        Attachment atta = iterator.next();
                        if (atta.compareTo(attachment)) {
                            iterator.remove();
                            break;
                        }
                    }
                    refreshSendState();
                }
            });
        }
    }

    /**
     * 转向群聊、讨论组列表界面
     */
    private void openChatGroups() {
        // Opens the chat-group list in choice mode from the chat-attachment entry. Selected
        // conversations come back as "selectedItems" and become attachments.
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_CHAT_ATTACH);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Checks the network first, then builds the parameters, stopping quietly on null. Send is
     * locked and loading shown. Local pictures are uploaded before the create task runs.
     */
    private void sendTopicNow() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showNoNetwork(this);
            return;
        }
        sendTask = new TopicCreateTask(this);
        sendTask.setCallback(submitCallback);
        final TopicUploadParam param = buildUploadParam();
        if (param == null) {
            return;
        }
        sendView.setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.add_topic_tip);
        List<AlbumItem> files = param.getFiles();
        if (files.size() > 0) {
            ImageUploadUtil.uploadAlbumImages(CreateTopicActivity.this, files, new ImageUploadUtil.UploadCallback() {
                @Override
                public void onSuccess(List<String> urls) {
                    // Joins the uploaded URLs with ";" and no trailing separator: [a, b, c]
                    // becomes "a;b;c". That replaces the filesUrl, since new topics have no server
                    // pictures.
                    StringBuilder builder = new StringBuilder();
                    if (urls != null && !urls.isEmpty()) {
                        for (int i = 0; i < urls.size(); i++) {
                            if (i == urls.size() - 1) {
                                builder.append(urls.get(i));
                            } else {
                                builder.append(urls.get(i)).append(";");
                            }
                        }
                    }
                    param.setFilesUrl(builder.toString());
                    sendTask.execute(new TopicUploadParam[]{param});
                }

                @Override
                public void onFailure(String exception) {
                    // On upload failure the send button is re-enabled and a default message is
                    // shown when the uploader gives none.
                    loadingView.setVisibility(View.GONE);
                    sendView.setClickable(true);
                    if (StringUtils2.isEmpty(exception)) {
                        exception = "抱歉，发表失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils.show(CreateTopicActivity.this, exception);
                }
            });
        } else {
            sendTask.execute(new TopicUploadParam[]{param});
        }
    }

    /**
     * 启动拍照操作
     */
    private void openCamera() {
        // Requires mounted external storage and creates the topicimg folder when needed. The
        // camera may take up to the remaining room, so imageCount 18 allows 2. During a voice call
        // or voice mode, a button state of 257 and a tip are passed.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, R.string.msg_no_sdcard);
            return;
        }
        File dir = new File(AppPaths.rootPath + "topicimg/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        JCameraConfig.Builder configBuilder = new JCameraConfig.Builder();
        configBuilder.setMaxCount(maxImages - imageCount);
        configBuilder.setMultiple(true);
        if (VoiceCallManager.isInCall()) {
            configBuilder.setButtonState(257);
            configBuilder.setTip(getString(R.string.on_voice_call));
        } else if (voiceMode) {
            configBuilder.setButtonState(257);
            configBuilder.setTip(getString(R.string.topiclist_send_wirte));
        }
        JCameraActivity.startCameraFromActivity(this, configBuilder.build(), REQUEST_CAMERA);
    }

    /**
     * Opens the vote page with the common post data under REQUEST_WEB_QA.
     */
    private void openVoteWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = UrlFactory.voteUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostData(buildPostData());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_QA);
    }

    /**
     * The Q&A page returns its created item under REQUEST_WEB_VIEWER as "attachmentList".
     */
    private void openQaWeb() {
        WebViewerParams webParams = new WebViewerParams();
        String url = UrlFactory.qaUrl(this, 6);
        webParams.setUrl(url);
        String postData = buildPostData();
        webParams.setPostData(postData);
        webParams.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Opens the red-packet picker with stype "3", the group origin and the member count. The
     * chosen packet returns as "attachment" under REQUEST_RED_PAPER.
     */
    private void openRedPaperSelector() {
        Intent intent = new Intent(CreateTopicActivity.this, RedPaperActivity.class);
        RedPaperParam attachs = new RedPaperParam();
        attachs.setStype("3");
        intent.putExtra("attachs", attachs);
        intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_GROUP);
        intent.putExtra("memberCount", group.getMem_count());
        ActivityStarter.startForResult(CreateTopicActivity.this, intent, REQUEST_RED_PAPER);
    }

    /**
     * The callback is registered even when no intent could be built; picks arrive through
     * resourceCallback and the shared helper.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(CreateTopicActivity.this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourceSelectHelper.getInstance().setCallback(resourceCallback);
    }

    private void openGroupWeb() {
        WebViewerParams webParams = new WebViewerParams();
        String url = UrlFactory.groupUrl(this, 2);
        webParams.setUrl(url);
        webParams.setUseClientTool(1);
        webParams.setPostData(buildPostData());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivityForResult(intent, REQUEST_WEB_QA);
    }

    /**
     * Without a group bbs id, the URL stays empty and the page opens with it.
     */
    private void openSignInWeb() {
        WebViewerParams webParams = new WebViewerParams();
        String signInUrl = "";
        if (group != null && !StringUtils2.isEmpty(group.getBbsid())) {
            signInUrl = UrlFactory.signInUrl(this, 6, group.getBbsid(), group.getId());
        }
        webParams.setUrl(signInUrl);
        webParams.setUseClientTool(1);
        String postData = buildPostData();
        webParams.setPostData(postData);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Drafts exist only for a known topic uuid, so with topic null nothing is deleted.
     */
    private void deleteDraft() {
        if (topic != null && topicHistoryManager.exists(AccountManager.getInstance().getAccount().getUid(), group.getId(),
                group.getBbsid(), topic.getUuid())) {
            topicHistoryManager.delete(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid(),
                    topic.getUuid());
        }
    }

    private void dismissImageTipDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layerPopup != null) {
                    layerPopup.dismiss();
                }
            }
        }, 210L);
    }

    /**
     * Snapshots the current views into a draft record. A blank title or content is stored trimmed
     * (empty), otherwise as typed. The first imageCount picture paths are joined with ";": two
     * pictures give "p1;p2". Attachments are stored as JSON.
     */
    private TopicHistory buildTopicHistory() {
        String title = titleEdit.getText().toString().trim();
        if (!StringUtils2.isBlank(title)) {
            title = titleEdit.getText().toString();
        }
        String content = contentEdit.getText().toString().trim();
        if (!StringUtils2.isBlank(content)) {
            content = contentEdit.getText().toString();
        }
        String selected = "";
        for (int i = 0; i < imageCount; i++) {
            if (i == imageCount - 1) {
                selected += selectedImages.get(i).getMediaPath();
                break;
            }
            selected += selectedImages.get(i).getMediaPath() + ";";
        }
        String historyMedia = JsonParser.get().toJson(attachments);
        TopicHistory topicHistory = new TopicHistory();
        topicHistory.setUid(AccountManager.getInstance().getAccount().getUid());
        topicHistory.setSelectImg(selected);
        topicHistory.setTitle(title);
        topicHistory.setContent(content);
        topicHistory.setGroupId(group.getId());
        topicHistory.setGroupBBSId(group.getBbsid());
        topicHistory.setAttachments(historyMedia);
        // Without a topic uuid, each call gets a new random uuid, so every refreshDraft call saves
        // a record under a fresh key.
        if (topic != null && !StringUtils2.isBlank(topic.getUuid())) {
            topicHistory.setUuid(topic.getUuid());
        } else {
            topicHistory.setUuid(UUID.randomUUID().toString());
        }
        return topicHistory;
    }

    /**
     * Same flow as sendTopicNow, but with TopicEditTask, and the new upload URLs are appended to
     * the server URL list already in the parameters.
     */
    private void sendTopicInBackground() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showNoNetwork(this);
            return;
        }
        sendTask2 = new TopicEditTask(this);
        sendTask2.setCallback(submitCallback);
        final TopicUploadParam param = buildUploadParam();
        if (param == null) {
            return;
        }
        sendView.setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.add_topic_tip);
        List<AlbumItem> files = param.getFiles();
        if (files.size() > 0) {
            ImageUploadUtil.uploadAlbumImages(CreateTopicActivity.this, files, new ImageUploadUtil.UploadCallback() {
                @Override
                public void onSuccess(List<String> urls) {
                    // Keeps the server URLs first, adds ";" when new URLs follow, and then joins
                    // the new URLs without a trailing separator.
                    StringBuilder builder = new StringBuilder();
                    String originUrl = param.getFilesUrl();
                    if (!StringUtils2.isBlank(originUrl)) {
                        builder.append(originUrl);
                        if (urls != null && !urls.isEmpty()) {
                            builder.append(";");
                        }
                    }
                    if (urls != null && !urls.isEmpty()) {
                        for (int i = 0; i < urls.size(); i++) {
                            if (i == urls.size() - 1) {
                                builder.append(urls.get(i));
                            } else {
                                builder.append(urls.get(i)).append(";");
                            }
                        }
                    }
                    param.setFilesUrl(builder.toString());
                    sendTask2.execute(new TopicUploadParam[]{param});
                }

                @Override
                public void onFailure(String exception) {
                    loadingView.setVisibility(View.GONE);
                    sendView.setClickable(true);
                    if (StringUtils2.isEmpty(exception)) {
                        exception = "抱歉，发表失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils.show(CreateTopicActivity.this, exception);
                }
            });
        } else {
            sendTask2.execute(new TopicUploadParam[]{param});
        }
    }

    /**
     * Called back by the voice fragment; the second toggle is what actually shows a freshly added
     * fragment.
     */
    @Override
    public void onShowVoicePanel() {
        toggleVoicePanel();
    }

    /**
     * Closes the panel and gives the content field focus with the soft keyboard. An idle voice
     * session posts ChatStateEvent(false).
     */
    @Override
    public void onSwitchToKeyboard() {
        resetOperaPanel();
        if (voiceMode && !voiceRecording) {
            EventBus.getDefault().post(new ChatStateEvent(false));
        }
        contentEdit.requestFocus();
        ImageLoader2.showSoftInput(this, contentEdit);
    }

    /**
     * Removes the recorder fragment and leaves voice mode, so the next voice tap starts a new
     * fragment.
     */
    @Override
    public void onClosePanel() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        voiceMode = false;
        resetOperaPanel();
    }

    /**
     * After confirmation the recording is cancelled first and then, when isSend is true, the topic
     * is submitted without it.
     */
    public void confirmSendUnfinished(final boolean isSend) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("录音未完成，确定要发表吗？");
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelRecord();
                if (isSend) {
                    submitTopic();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onRecording() {
        voiceRecording = true;
    }

    /**
     * Produces the form body "data={"general":0}". On a JSON error it returns an empty string.
     */
    public String buildPostData() {
        try {
            JSONObject data = new JSONObject();
            data.put("general", 0);
            return "data=" + data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Thirteen fixed items, plus sign-in and test when the group auth grants modifyName or addMem
     * equal to 1. group and its auth must be non-null here.
     */
    public List<OperationItem> buildAttachItems() {
        List<OperationItem> items = new ArrayList<>();
        items.add(new OperationItem(R.string.attach_aubum, R.drawable.image_icon));
        items.add(new OperationItem(R.string.attach_take_pic, R.drawable.photograph_icon));
        items.add(new OperationItem(R.string.attach_voice, R.drawable.item_voice));
        items.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
        items.add(new OperationItem(R.string.attach_local_file, R.drawable.item_att_file));
        items.add(new OperationItem(R.string.attach_note, R.drawable.item_chat_note));
        items.add(new OperationItem(R.string.attach_wechat, R.drawable.item_groulist));
        items.add(new OperationItem(R.string.attach_grouplist, R.drawable.item_wechat));
        items.add(new OperationItem(R.string.attach_qa, R.drawable.item_chat_qa));
        items.add(new OperationItem(R.string.attach_live, R.drawable.item_chat_live));
        items.add(new OperationItem(R.string.attach_location, R.drawable.item_chat_location));
        items.add(new OperationItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        items.add(new OperationItem(R.string.attach_my, R.drawable.item_chat_my));
        if (group.getGroupAuth().getModifyName() == 1 || group.getGroupAuth().getAddMem() == 1) {
            items.add(new OperationItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            items.add(new OperationItem(R.string.attach_examination, R.drawable.item_chat_test_mission));
        }

        return items;
    }

    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Picture branches set refreshImages so the grid and the send button are refreshed once at the
     * end; attachment branches refresh through addAttachments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean refreshImages = false;
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult cameraResult = (JCameraResult) data.getParcelableExtra("data");
                if (cameraResult != null) {
                    int optMode = cameraResult.getOptMode();
                    // Camera optMode 1 returns photo Uris, whose scheme-specific parts are used as
                    // file paths. Only the last photo is saved to the album and scanned. optMode 2
                    // returns a video, which goes through attachUri.
                    if (optMode == 1) {
                        List<Uri> imageUris = cameraResult.getImageUris();
                        // Returning here skips the final grid refresh, which is fine because
                        // nothing was added.
                        if (imageUris == null || imageUris.isEmpty()) {
                            return;
                        }
                        for (Uri uri : imageUris) {
                            AlbumItem item = new AlbumItem();
                            item.setMediaPath(uri.getSchemeSpecificPart());
                            selectedImages.add(item);
                        }
                        cameraFile = new File(imageUris.get(imageUris.size() - 1).getSchemeSpecificPart());
                        scanCameraFile();
                        imageCount += imageUris.size();
                        refreshDraft();
                        refreshImages = true;
                    } else if (optMode == 2) {
                        attachUri(cameraResult.getVideoUri());
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                // Album picks are appended and imageCount is recomputed from the list size rather
                // than incremented.
                List selected = (List) data.getSerializableExtra("selectedBmp");
                if (selected != null && !selected.isEmpty()) {
                    selectedImages.addAll(selected);
                    imageCount = selectedImages.size();
                    refreshDraft();
                }
                refreshImages = true;
            }
        } else if (requestCode == REQUEST_GALLERY_EDIT) {
            if (resultCode == RESULT_OK && data != null) {
                // The gallery returns the whole edited list, which replaces the current one. An
                // empty or missing list leaves the pictures unchanged.
                List selected = (List) data.getSerializableExtra("selectedBmp");
                if (selected != null && !selected.isEmpty()) {
                    selectedImages.clear();
                    selectedImages.addAll(selected);
                    imageCount = selectedImages.size();
                }
                refreshImages = true;
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                // Selected notes come through the memory cache, not the intent, and are removed
                // right away. Notebooks and notes are converted through
                // ForwardHelper.
                ArrayList list = (ArrayList) NoteCache.getInstance().get("listSelected");
                NoteCache.getInstance().remove("listSelected");
                if (list == null || list.isEmpty()) {
                    return;
                }
                ArrayList<Attachment> noteAttachments = new ArrayList<>();
                // Notebooks are converted and kept when not null. Note and NoteInfo items go
                // through the Note overload, and other types are skipped.
                for (Parcelable parcelable : (ArrayList<Parcelable>) list) {
                    if (parcelable instanceof NoteBook) {
                        Attachment attachment = ForwardHelper.toAttachment((NoteBook) parcelable);
                        if (attachment != null) {
                            noteAttachments.add(attachment);
                        }
                        continue;
                    }
                    if (!(parcelable instanceof Note) && !(parcelable instanceof NoteInfo)) {
                        continue;
                    }
                    noteAttachments.add(ForwardHelper.toAttachment(this, (Note) parcelable, AccountManager.getInstance().getAccount()));
                }
                addAttachments(noteAttachments);
            }
        } else if (requestCode == REQUEST_NOTE && data != null) {
            // A single note from the note screen is wrapped in a list and converted through
            // convertNotes.
            if (resultCode == RESULT_OK) {
                Note note = (Note) data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    addAttachments(convertNotes(notes));
                    refreshAttachmentView();
                }
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachments(attachmentList);
                }
            }
        } else if (requestCode == REQUEST_EXAMINATION) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachments(attachmentList);
                }
            }
        } else if (requestCode == REQUEST_RED_PAPER) {
            if (resultCode == RESULT_OK && data != null) {
                Attachment attachment = (Attachment) data.getParcelableExtra("attachment");
                if (attachment != null) {
                    ArrayList<Attachment> list = new ArrayList<>();
                    list.add(attachment);
                    addAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUP && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems != null) {
                    addAttachments(convertConversations(selectedItems));
                }
            }
        } else if (requestCode == 888) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList noteBooks = data.getParcelableArrayListExtra("selectedNotebooks");
                if (noteBooks != null && !noteBooks.isEmpty()) {
                    ForwardTargetHelper.openNoteBook(this, null, (NoteBook) noteBooks.get(0));
                    finish();
                }
                attachPopup.dismiss();
            }
        } else if (requestCode != REQUEST_UNHANDLED) {
            if (requestCode == REQUEST_ATTACH) {
                if (resultCode == RESULT_OK && data != null) {
                    // Picked attachments go through the collector in addPickedAttachment before
                    // joining the list.
                    addPickedAttachment((Attachment) data.getParcelableExtra("attachment"));
                    refreshAttachmentView();
                }
            } else if (requestCode == 65331) {
                if (resultCode == RESULT_OK && data != null) {
                    attachUri(data.getData());
                }
            } else if (requestCode == 65332) {
                if (resultCode == RESULT_OK && data != null) {
                    attachUri(Uri.parse(data.getStringExtra("video_uri")));
                }
            } else if (requestCode != REQUEST_ALBUM_PREVIEW) {
                if (requestCode == REQUEST_FILE_MANAGER) {
                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList files = data.getParcelableArrayListExtra("data");
                        if (files != null && !files.isEmpty()) {
                            addAttachments(CloudDiskUtils.toAttachments(files));
                        } else {
                            ToastUtils.show(this, "选择文件失败!");
                        }
                    }
                } else if (requestCode == REQUEST_LINKER) {
                    if (resultCode == RESULT_OK && data != null) {
                        addLinkerAttachment(data);
                    }
                } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
                    // Runs whether or not the permission was granted; the voice panel is toggled
                    // on return.
                    toggleVoicePanel();
                } else if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
                    ArrayList locations = data.getParcelableArrayListExtra("attachmentList");
                    if (locations != null && !locations.isEmpty()) {
                        // Each returned location is added one by one through the collector,
                        // refreshing the layout each time.
                        for (Attachment attachment : (ArrayList<Attachment>) locations) {
                            addPickedAttachment(attachment);
                            refreshAttachmentView();
                        }
                    }
                }
            } else {
                // The album-preview result. It is refused when 9 or more pictures are already
                // selected. Otherwise the returned pictures are appended and the list is cut to
                // its first 9: 8 selected plus 3 returned gives 11, trimmed to 9.
                if (imageCount >= maxSelectImages) {
                    ToastUtils.show(this, String.format(getString(R.string.choose_pic_max_count), maxSelectImages));
                    return;
                }
                if (data == null) {
                    return;
                }
                ArrayList selected = (ArrayList) data.getSerializableExtra("selectedImages");
                if (selected != null) {
                    selectedImages.addAll(selected);
                    if (selectedImages.size() > 9) {
                        ArrayList list = new ArrayList<>();
                        list.addAll(selectedImages.subList(0, 9));
                        selectedImages.clear();
                        selectedImages.addAll(list);
                    }
                    imageCount = selectedImages.size();
                    refreshImages = true;
                }
            }
        }
        if (refreshImages) {
            imageGrid.notifyDataSetChanged();
            refreshSendState();
        }
    }

    /**
     * With unsaved changes, a dialog asks first: cancel keeps editing and give-up runs handleBack.
     * Without changes, handleBack runs directly.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setMessage(getString(R.string.topiclist_nothing_hint_give));
            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.topiclist_nothing_hint_giveUp), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialog.dismiss();
                    handleBack();
                }
            });
            dialog.show();
            return;
        }
        handleBack();
    }

    @Override
    public void onClick(View v) {
        // Cancel does nothing while a submit is running.
        if (v == cancelView) {
            if (submitting) {
                return;
            }
            onBackPressed();
        } else if (v == sendView) {
            // 录音未完成上传
            RecordingManager recorder = RecordingManager.getInstance();
            // The recorder check applies only when the active recording belongs to this screen
            // (same uuid). States 1 and 4 block sending with the messages shown.
            if (recorder != null && StringUtils2.isEqual(recordUuid, RecordingManager.getCurrentUuid())) {
                if (recorder.getState() == 1) {
                    ToastUtils.show(this, "正在录音，请上传后发表");
                    return;
                }
                if (recorder.getState() == 4) {
                    ToastUtils.show(this, "录音未上传，请上传后发表");
                    return;
                }
            }
            // 正在上传视频
            if (AttachmentUploader.getInstance(this).pendingCount() != 0) {
                ToastUtils.show(this, "有未上传完成的视频，请稍后…");
            } else if (NoteUploadHelper.getInstance(this).pendingCount() != 0) {
                ToastUtils.show(this, "有未上传完成的录音，请稍后…");
            } else if (hasFailedMedia()) {
                ToastUtils.show(this, "有失败的音频或者视频文件,请检查重试...");
            } else if (!hasMediaAttachment()) {
                submitTopic();
            } else {
                submitTopic();
            }
        } else if (v.getId() == R.id.llImgChooseTip) {
            hideKeyboardNow();
            showImageTipPopup();
        } else if (v.getId() == R.id.btnOperaPanel) {
            // 语音模式下，只能展示到语音面板
            if (voiceMode) {
                if (inputMode == INPUT_MODE_NORMAL) {
                    showOperaFragment();
                } else if (inputMode == INPUT_MODE_KEYBOARD) {
                    resetOperaPanel();
                    onKeyboardHiden();
                    newPictureView.setVisibility(View.GONE);
                }
                return;
            }
            if (inputMode == INPUT_MODE_NORMAL) {
                showOperaFragment();
                loadLatestPicture();
            } else if (inputMode == INPUT_MODE_KEYBOARD) {
                resetOperaPanel();
                onKeyboardHiden();
                newPictureView.setVisibility(View.GONE);
            }
        } else if (v == newPictureView) {
            // The recent-photo shortcut uses the per-pick cap of 9, not maxImages.
            if (imageCount >= maxSelectImages) {
                ToastUtils.show(this, String.format(getString(R.string.choose_pic_max_count), maxSelectImages));
                newPictureView.setVisibility(View.GONE);
                return;
            }
            addLatestPicture();
        } else if (v == hideKeyboardButton) {
            hideKeyboardNow();
        } else if (v == voiceButton) {
            this.toggleVoicePanel();
        } else if (v == cameraButton) {
            // The camera is blocked while the "UPLOADTASKSTATE" pref reports a running upload
            // task.
            Boolean hasLocalTask = (Boolean) PrefUtils.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
            if (hasLocalTask) {
                ToastUtils.show(this, "视频上传中,请稍后...");
            } else {
                if (imageCount >= maxImages) {
                    ToastUtils.show(this, String.format(getString(R.string.choose_pic_max_count), maxImages));
                    return;
                }
                this.openCamera();
            }
        } else if (v == picButton) {
            pickAlbumImages();
        } else if (v == remindLayout) {
            toggleRemind();
        }
    }

    /**
     * A new recordUuid is made per creation. Loaders must exist before readArguments starts the
     * edit-mode fetch, and the operation panel is built last, once the group is known.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordUuid = UUID.randomUUID().toString();
        rootView = getLayoutInflater().inflate(R.layout.new_create_topic_view, null);
        setContentView(rootView);
        StatusBarHelper.getStatusBar(this).setLightStatusBar(false);

        // 初始化加载器
        initLoaders();
        readArguments();

        initPresenter();
    }

    /**
     * Resets the static picture count so the next screen starts at 0. It also clears the shared
     * PhotoDirectory callback, closes the draft store, releases this screen's recordings and frees
     * the photo helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        imageCount = 0;
        if (selectedImages != null) {
            selectedImages.clear();
        }

        PhotoDirectory.getInstance().clearCallback();
        topicHistoryManager.close();
        RecordingManager.release(recordUuid);

        fileUploader.release();
        fileUploader = null;

    }

    /**
     * Applied 30 ms later on the main handler. With the panel open, the bottom bar stays;
     * otherwise the panel is hidden too.
     */
    @Override
    public void onKeyboardHiden() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputMode == INPUT_MODE_KEYBOARD) {
                    bottomView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    return;
                }
                operaPanel.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }
        }, 30L);
    }

    /**
     * The bottom bar and hide-keyboard button show at once; 30 ms later the panel is reset to
     * normal mode and the recent-photo prompt hidden.
     */
    @Override
    public void onKeyboardShow() {
        bottomView.setVisibility(View.GONE);
        hideKeyboardButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
                resetOperaPanel();
                if (newPictureView.getVisibility() == View.VISIBLE) {
                    newPictureView.setVisibility(View.GONE);
                }
            }
        }, 30L);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Leaving the screen while voice mode is idle posts ChatStateEvent(false).
     */
    @Override
    public void onPause() {
        super.onPause();
        if (voiceMode && !voiceRecording) {
            EventBus.getDefault().post(new ChatStateEvent(false));
        }
    }

    /**
     * Messages carrying a "value" string that parses as cloud-disk files are added as attachments
     * and consumed; anything else goes to the parent class.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle args) {
        if (args != null) {
            String value = args.getString("value");
            ArrayList<CloudDiskFile1> attachFiles = CloudDiskUtils.parseFiles(value, AccountManager.getInstance().getAccount());
            if (attachFiles != null) {
                addAttachments(CloudDiskUtils.toAttachments(attachFiles));
                return true;
            }
        }
        return super.onReceiveMessage(what, args);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shares the new topic only when the reminder box is checked. A special group (deptId 10000)
     * sends it to the circle by bbs id, and other groups send it to the group chat when one
     * exists.
     */
    public void shareTopic(TopicEditResult result) {
        if (group != null && remindCheckBox.isChecked() && result != null) {
            Topic topic = buildTopic(result);
            if (isSpecialGroup(group)) {
                TopicShareHelper.sendToCircle(this, topic, group.getBbsid());
            } else if (!StringUtils2.isBlank(group.getGroupChatId())) {
                TopicShareHelper.sendToChat(this, group, topic);
            }
        }
    }

    /**
     * Runs on a failed submit. When the reply's data has errorCode -1 and a circleId, that circle
     * is recorded as a forward target of type 1 in both recent lists. Parse errors are printed and
     * ignored.
     */
    private void handleCircleResult(String result) {
        try {
            if (result != null && !StringUtils2.isBlank(result)) {
                JSONObject dataObj = new JSONObject(result).optJSONObject("data");
                if (dataObj != null && dataObj.optInt("errorCode") == -1) {
                    String clubId = dataObj.optString("circleId");
                    if (!StringUtils2.isBlank(clubId)) {
                        ForwardHistory history = new ForwardHistory();
                        history.setId(clubId);
                        history.setTargetType(1);
                        history.setUserId(AccountManager.getInstance().getAccount().getUid());
                        new MessageForwarder().record(getApplicationContext(), AccountManager.getInstance().getAccount(), history);
                        new RecentTargetRecorder().record(getApplicationContext(), AccountManager.getInstance().getAccount(), history);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a type 31 linker attachment from the picker extras. Each value is prefixed with "",
     * so a missing extra becomes the text "null". Non-empty linker text is also appended to the
     * body text.
     */
    private void addLinkerAttachment(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String coverUrl = data.getStringExtra("img");
        String linkerUrl = data.getStringExtra("linker_url");

        AttLinker attLinker = new AttLinker();
        attLinker.setTitle("" + title);
        attLinker.setTextContent("" + text);
        attLinker.setImgUrl("" + coverUrl);
        attLinker.setUrl("" + linkerUrl);

        Attachment achmt = new Attachment();
        achmt.setAttachmentType(31);
        achmt.setAtt_linker(attLinker);

        addLocalAttachment(achmt);

        refreshAttachmentView();

        if (!TextUtils.isEmpty(text)) {
            contentEdit.setText(contentEdit.getText().toString() + text);
        }
    }

    /**
     * Destroys the loader first so initLoader starts a new request instead of returning the
     * previous result. The width sent is the screen width minus 24 dp: 1080 px at density 3 gives
     * 1080 - 72 = 1008.
     */
    private void loadTopicBody(String topicId, String tempUid) {
        // 先将Loader销毁，再重新开启
        loaderManager.destroyLoader(LOADER_TOPIC_BODY);
        contentWidth = DensityUtils.getScreenWidth(this)
                - DensityUtils.dp2px(this, 24.0F);
        String url = UrlFactory.topicBodyUrl(topicId, tempUid,
                AccountManager.getInstance().getAccount().getPuid(), contentWidth);
        Bundle args = new Bundle();
        args.putString("url", url);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        loadingView2.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_TOPIC_BODY, args, new TopicBodyLoaderCallbacks(topicId, tempUid));
    }

    /**
     * Binds the views and their listeners. In edit mode it also starts the body fetch. group must
     * be non-null by the end, since the attachment layout takes its id.
     */
    private void initViews(String topicId, String tempUid) {
        titleBar = (TextView) findViewById(R.id.tvTitle);
        titleEdit = (AtToInBlueEditText) findViewById(R.id.etTitle);
        contentEdit = (AtToInBlueEditText) findViewById(R.id.etContent);
        cancelView = (TextView) findViewById(R.id.tvCanncel);
        sendView = (TextView) findViewById(R.id.tvSend);
        imageGrid = (TopicGridView) findViewById(R.id.imgGridView);
        imageGridLayout = (RelativeLayout) findViewById(R.id.rlImgGridView);

        // Returning false lets the edit field handle the touch normally.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleOverflow();
                return false;
            }
        });

        // 点击图片的动作
        imageGrid.setOnItemClickListener(new TopicGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int idx) {
                // 点击最后一个加号图片
                if (idx == selectedImages.size()) {
                    hideKeyboardNow();
                    showImageTipPopup();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CreateTopicActivity.this, AlbumGalleryActivity.class);
                    markImagesEditable();
                    intent.putExtra("selectedBmp", (Serializable) selectedImages);
                    intent.putExtra("position", idx);
                    startActivityForResult(intent, REQUEST_GALLERY_EDIT);
                }
            }
        });

        imageGrid.setOnItemLongClickListener(new TopicGridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int idx) {
                // Long-pressing the add cell is ignored; a picture opens the delete popup.
                if (idx == selectedImages.size()) {
                    return false;
                }
                showDeletePopup(v, idx);
                return true;
            }
        });
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        // 添加到监听器
        titleWatcher = new TopicTextWatcher(0);
        contentWatcher = new TopicTextWatcher(1);
        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(contentWatcher);
        loadingView = findViewById(R.id.loading_view);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        operaPanelButton = (ImageView) findViewById(R.id.btnOperaPanel);
        operaPanelButton.setOnClickListener(this);
        footerPanel = (FrameLayout) findViewById(R.id.fl_footer_panel);
        operaPanel = (RelativeLayout) findViewById(R.id.rlOperaPanel);
        newPictureView = findViewById(R.id.ll_new_picture);
        newPictureView.setOnClickListener(this);
        newPictureImage = (ImageView) findViewById(R.id.img_new_picture);
        toolbarView = findViewById(R.id.rlToolbar);
        // The loading and reload views exist only in edit mode, and the fetch starts here because
        // the views it toggles are bound just above.
        if (fromMode == FROM_EDIT_TOPIC) {
            loadingView2 = findViewById(R.id.viewLoading);
            loadingView2.setVisibility(View.GONE);
            reloadView = findViewById(R.id.viewReload);
            reloadView.setVisibility(View.GONE);
            reloadView.setOnClickListener(new ReloadClickListener(topicId, tempUid));
            loadTopicBody(topicId, tempUid);
        }

        bottomView = findViewById(R.id.fl_main_bottom);
        bottomLayout = findViewById(R.id.llBottom);
        hideKeyboardButton = (ImageView) findViewById(R.id.btn_hide_key_board);
        hideKeyboardButton.setOnClickListener(this);
        uploadingText = (TextView) findViewById(R.id.tvUploading);
        uploadingText.setVisibility(View.GONE);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        cameraButton.setOnClickListener(this);
        voiceButton = (ImageView) findViewById(R.id.iv_voice);
        voiceButton.setOnClickListener(this);
        picButton = (ImageView) findViewById(R.id.iv_pic_sel);
        picButton.setOnClickListener(this);
        remindCheckBox = (CheckBox) findViewById(R.id.cbsendMessageToMember);
        remindCheckBox.setChecked(false);
        remindLayout = (LinearLayout) findViewById(R.id.llShowPushRemind);
        imageCountView = findViewById(R.id.tvImageCount);
        imageCountView.setVisibility(View.GONE);
        contentEdit.requestFocus();
        attachmentLayout = (AttachmentViewLayout) findViewById(R.id.attachmentLayout);
        voiceTagView = (TextView) findViewById(R.id.tvVoiceTag);
        attachmentLayout.setFrom(AppConstants.FROM_GROUP);
        attachmentLayout.setCurrentId(group.getId());
    }

    /**
     * Grid adapter that reads selectedImages of the activity directly, so changes to that list
     * show after notifyDataSetChanged.
     */
    public class TopicImageGridAdapter implements TopicGridView.Adapter {
        public Context context;
        public LayoutInflater inflater;

        public TopicImageGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return selectedImages.size();
        }

        @Override
        public View getView(View view, final int position) {
            ImageViewHolder holder;
            if (view == null) {
                holder = new ImageViewHolder();

                view = inflater.inflate(R.layout.item_topic_select_img_grid, null);

                holder.imageView = (ImageView) view
                        .findViewById(R.id.item_grid_image);
                holder.deleteView = view.findViewById(R.id.ivDelete);
                view.setTag(holder);

            } else {
                holder = (ImageViewHolder) view.getTag();
            }
            // The delete listener is rebound on every bind, so a recycled view removes the
            // position it currently shows.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(position);
                }
            });
            AlbumItem item = selectedImages.get(position);

            String path;
            if (item.isFromServer()) {
                path = ImageCacheUtils.getCachePath(item.getMediaPath());
                if (!StringUtils2.isEmpty(path)) {
                    File file = new File(path);
                    if (!file.exists()) {
                        path = item.getMediaPath();
                    } else {
                        path = "file://" + path;
                    }
                }
            } else {
                path = item.getThumbPath();
                if (StringUtils2.isEmpty(path)) {
                    path = item.getMediaPath();
                } else {
                    File file = new File(path);
                    if (!file.exists()) {
                        path = item.getMediaPath();
                    }
                }
                path = "file://" + path;
            }
            Glide.with(context).load(path).into(holder.imageView);

            holder.imageView.setBackgroundResource(R.drawable.ic_topic_image_border);

            return view;
        }

        /**
         * Removes by position and keeps imageCount in step with the list.
         */
        private void removeItem(int position) {
            selectedImages.remove(position);
            imageCount--;
            imageGrid.notifyDataSetChanged();
        }

        public class ImageViewHolder {
            public ImageView imageView;
            public View deleteView;
        }
    }


    /**
     * Measures the popup unconstrained to learn its size, centers it horizontally over the cell
     * and lifts it above the cell. With a 200 px cell and a 120 px popup, offsetX is 40; offsetY
     * is -(popup height + cell height).
     */
    private void showDeletePopup(View view, final int position) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) inflate.findViewById(R.id.llItems);

        final PopupWindow p = new PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        p.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        p.setOutsideTouchable(true);

        Button btn = (Button) inflate.findViewById(R.id.btn);

        btn.setText("删除");

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p != null && p.isShowing()) {
                    p.dismiss();
                }
                // The position was captured when the popup opened; the count, grid and send button
                // are updated together.
                selectedImages.remove(position);
                imageCount--;
                imageGrid.notifyDataSetChanged();
                refreshSendState();
            }
        });

        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int pw = inflate.getMeasuredWidth();
        int ph = inflate.getMeasuredHeight();
        int offsetX = 0;
        if (view.getWidth() > pw) {
            offsetX = (view.getWidth() - pw) / 2;
        }
        int offsetY = -ph - view.getHeight();
        p.showAsDropDown(view, offsetX, offsetY);
        DialogHelper.getInstance().register(p);
    }

    /**
     * Watches one edit field and enables the send button when it turns empty or non-empty. It
     * enforces the length limits and saves a draft after accepted edits.
     */
    public class TopicTextWatcher implements TextWatcher {
        public int previousLength = 0;
        public int type;

        public TopicTextWatcher(int type) {
            this.type = type;
        }

        /**
         * Counts ASCII characters 1 to 126 as half and all others as one, then rounds: "ab中" gives
         * 0.5 + 0.5 + 1 = 2, and "abc中" gives 2.5, which rounds to 3.
         */
        private int countChars(CharSequence sequence) {
            double length = 0.0;
            for (int i = 0; i < sequence.length(); i++) {
                char ch = sequence.charAt(i);
                length += ((ch > 0 && ch < 127) ? 0.5 : 1.0);
            }
            return (int) Math.round(length);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Trimmed length before the edit, compared in afterTextChanged.
            previousLength = s.toString().trim().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int curLength = s.toString().trim().length();
            // The send state only changes when the trimmed text crosses between empty and
            // non-empty, so other edits skip the refresh.
            if ((previousLength == 0 && curLength > 0)
                    || (previousLength > 0 && curLength == 0)) {
                refreshSendState();
            }
            if (type == 1) {
                // Content over 20000 trimmed characters is cut to the first 20000 characters of
                // the raw text. setText fires this watcher again on the shorter text.
                if (curLength > 20000) {
                    CharSequence content = s.subSequence(0, 20000);
                    contentEdit.setText(content);
                    ToastUtils.show(CreateTopicActivity.this, "话题内容不能超过2万字哦");
                }
            } else if (type == 0 && curLength > 200) {
                ToastUtils.show(CreateTopicActivity.this, "话题标题不能超过200字哦");
                return;
            }
            refreshDraft();
        }
    }

    /**
     * Receives panel item clicks, keyed by the item's string resource id, and starts the matching
     * picker. It acts only while the panel fragment is attached.
     */
    public class AttachmentMenuListener extends OperationItemListener {

        @Override
        public void onItemClick(int itemId) {
            if (operationFragment != null && operationFragment.isAdded()) {
                if (newPictureView.getVisibility() == View.VISIBLE) {
                    newPictureView.setVisibility(View.GONE);
                }

                if (itemId == R.string.attach_video) {
                    VideoCapture.open(CreateTopicActivity.this);
                    return;
                }
                if (itemId == R.string.attach_take_pic) {
                    // The camera from the panel is refused once maxImages pictures are selected.
                    if (imageCount >= maxImages) {
                        String toast = String.format(getString(R.string.choose_pic_max_count), maxImages);
                        ToastUtils.show(CreateTopicActivity.this, toast);
                        return;
                    }
                    openCamera();
                } else if (itemId == R.string.attach_aubum) {
                    pickAlbumImages();
                } else if (itemId == R.string.attach_note) {
                    openNoteSelector();
                } else if (itemId == R.string.attach_vote) {
                } else if (itemId == R.string.attach_my) {
                    openResourceSelector();
                } else if (itemId == R.string.attach_qa) {
                    openQaWeb();
                } else if (itemId == R.string.attach_topic) {
                } else if (itemId == R.string.attach_live) {
                    checkLiveAndOpen();
                } else if (itemId == R.string.attach_sign_in) {
                    openSignInWeb();
                } else if (itemId == R.string.attach_preemptive_answer || itemId == R.string.attach_sel_person) {
                } else if (itemId == R.string.attach_red_packet) {
                    openRedPaperSelector();
                } else if (itemId == R.string.attach_grouplist) {
                    openGroupAttachSelector();
                } else if (itemId == R.string.attach_wechat) {
                    openChatGroups();
                } else if (itemId == R.string.attach_yun_pan) {
                    openCloudDiskSelector();
                } else if (itemId == R.string.attach_remind) {
                } else if (itemId == R.string.attach_voice) {
                    openVoiceRecorder();
                } else if (itemId == R.string.attach_examination) {
                    openExamination();
                } else if (itemId == R.string.attach_local_file) {
                    showLocalFileMenu();
                } else if (itemId == R.string.attach_linker) {
                    openLinker();
                } else if (itemId == R.string.attach_location) {
                    openLocationMap();
                }
            }
        }
    }

    public void openVoiceRecorder() {
        toggleVoicePanel();
    }

    /**
     * Fetches the edited topic's body through DepDataLoader and fills the screen when it arrives.
     */
    public class TopicBodyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<TopicBody>> {
        public String topicId;
        public String uuid;

        public TopicBodyLoaderCallbacks(String topicId, String uuid) {
            this.topicId = topicId;
            this.uuid = uuid;
        }

        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOPIC_BODY) {
                return new DepDataLoader<>(CreateTopicActivity.this, args,
                        TopicBody.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicBody>> loader,
                                   TData<TopicBody> data) {
            // The loader is destroyed once its result arrives, so a retry through loadTopicBody
            // runs a new request.
            loaderManager.destroyLoader(LOADER_TOPIC_BODY);
            loadingView2.setVisibility(View.GONE);
            // A result of 1 is success. The body is copied into a new Topic, which becomes the
            // screen's topic, and the views are filled from it.
            if (data.getResult() == 1) { // success
                TopicBody body = data.getData();
                Topic topic = new Topic();
                copyBodyToTopic(body, topic);
                CreateTopicActivity.this.topic = topic;
                initContent();
                initFromSource();
            } else { // 失败
                loadingView2.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTopicBody(topicId, uuid);
                    }
                });
                String errorMsg = data.getErrorMsg();
                if (StringUtils2.isEmpty(errorMsg)) {
                    errorMsg = "话题正文加载失败了";
                }
                ToastUtils.show(CreateTopicActivity.this, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicBody>> loader) {

        }
    }

    /**
     * Retries the body fetch when the reload view itself is clicked.
     */
    public class ReloadClickListener implements View.OnClickListener {
        public String topicId;
        public String uuid;

        public ReloadClickListener(String topicId, String uuid) {
            this.topicId = topicId;
            this.uuid = uuid;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.viewReload) {
                loadTopicBody(topicId, uuid);
            }
        }
    }

    public void openGroupList() {
        Intent intent = new Intent(this, GroupListActivity.class);
        startActivity(intent);
    }

    /**
     * Explains the reminder. Acknowledging sets "createTopicRemind" to 1 so toggleRemind stops
     * showing it.
     */
    public void showRemindDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("成员将收到红点提醒，且此话题默认置顶");
        dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefUtils.put(CreateTopicActivity.this, "createTopicRemind", 1);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The message depends on whether recording is in progress. Confirming discards the recording
     * through onCancelRecord.
     */
    public void showRecordNotUploadedDialog() {
        CustomDialog dialog = new CustomDialog(this);
        if (voiceRecording) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessage(R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelRecord();
            }
        });
        dialog.show();
    }

    /**
     * Shared by the create and edit tasks. onPreExecute marks the screen as submitting, and
     * onPostExecute always clears it.
     */
    public TaskCallback submitCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            setSubmitting(true);
        }

        @Override
        public void onUpdateProgress(Object info) {

        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object info) {
            loadingView.setVisibility(View.GONE);
            TData<TopicEditResult> data = (TData<TopicEditResult>) info;
            // On success the topic id goes into the result intent. New topics may be shared; edits
            // update the local topic and return it. The uuid is cleared, the sync helper gets the
            // final text, pictures and attachments, the draft is deleted, the group is recorded as
            // recent, and the screen finishes.
            if (data.getResult() == 1) {
                ToastUtils.show(CreateTopicActivity.this, data.getMsg());
                Intent intent = new Intent();

                if (data.getData() != null) {
                    intent.putExtra("TopicId", data.getData().getTopicId());

                    if (isNewTopic) {
                        shareTopic(data.getData());
                    } else {
                        updateTopicLocal(data);
                        intent.putExtra("topic", topic);
                    }
                    uuid = null;
                    Topic tempTopic = new Topic();
                    tempTopic.setId(data.getData().getTopicId());
                    tempTopic.setTitle(titleEdit.getText().toString());
                    tempTopic.setContent(contentEdit.getText().toString());
                    TopicSyncHelper.update(group, tempTopic, selectedImages,
                            attachments);
                }
                // 更新话题列表
                intent.putExtra("group", group);
                deleteDraft();
                setResult(Activity.RESULT_OK, intent);
                MessageForwarder forwarder = new MessageForwarder();
                forwarder.record(CreateTopicActivity.this, group);
                RecentTargetRecorder recorder = new RecentTargetRecorder();
                recorder.record(CreateTopicActivity.this, group);
                // Only the home-group entry posts TopicPostedEvent, alongside the group-list
                // refresh done for every success.
                if (fromMode == AppConstants.FROM_HOME_GROUP) {
                    EventBus.getDefault().post(new TopicPostedEvent());
                }
                finish();
                GroupManager.getInstance(CreateTopicActivity.this).refresh();
            } else {
                // On failure the reply is checked for the circle case, the error is shown and send
                // is clickable again; the screen stays open.
                handleCircleResult(data.getJson());
                ToastUtils.show(CreateTopicActivity.this, data.getErrorMsg());
                sendView.setClickable(true);
            }
            setSubmitting(false);

        }
    };

    /**
     * Copies the text into the topic and its body. The picture list comes from the server reply
     * rather than selectedImages, while attachments are the local list.
     */
    private void updateTopicLocal(TData<TopicEditResult> data) {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        topic.setTitle(title);
        topic.setContent(content);
        topic.getTopicBody().setTitle(title);
        topic.getTopicBody().setText_content(content);
        topic.getTopicBody().setUpdateText(data.getData().getUpdateText());
        topic.getTopicBody().setImg_data(data.getData().getImg_data());
        topic.getTopicBody().setAttachment(attachments);
        topic.setAttachment(attachments);
        topic.setContent_imgs(data.getData().getImg_data());
    }

    /**
     * Builds the video upload attachment on uploadExecutor; a null result adds nothing. Back on
     * the main thread the attachment is added, the layout refreshed 200 ms later and the upload
     * started, which AttachmentUploader.pendingCount then tracks.
     */
    @TargetApi(19)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void attachUri(final Uri uri) {
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AttachmentUploader.getInstance(CreateTopicActivity.this);
                final UploadAttachment attachment = AttachmentUploader.createVideoAttachment(
                        CreateTopicActivity.this, uri, group.getId(), AppConstants.FROM_GROUP);
                if (attachment == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addLocalAttachment(attachment.getAttachment());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshAttachmentView();
                            }
                        }, 200L);
                        AttachmentUploader.getInstance(CreateTopicActivity.this).upload(attachment);
                    }
                });
            }
        });
    }

    /**
     * A group counts as special when its deptId equals 10000.
     */
    public boolean isSpecialGroup(Group group) {
        return group.getDeptId() == 10000;
    }

    /**
     * Recorder callbacks keep voiceMode and voiceRecording in step with the fragment's state.
     */
    @Override
    public void onRecordReady() {
        voiceMode = true;
        voiceRecording = false;
    }

    @Override
    public void onRecordReset() {
        voiceMode = false;
        uploadingText.setVisibility(View.GONE);
    }

    @Override
    public void onRecordPaused() {
    }

    @Override
    public void onRecordResumed() {
    }

    /**
     * A finish by tap removes the recorder and leaves voice mode. Otherwise the voice tag shows
     * only when the panel is closed.
     */
    @Override
    public void onRecordFinished(boolean fromClick) {
        if (fromClick) {
            voiceTagView.setVisibility(View.GONE);

            voiceMode = false;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } else {
            if (inputMode == INPUT_MODE_NORMAL) {
                voiceTagView.setVisibility(View.VISIBLE);
            } else {
                voiceTagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full voice teardown: fragment removed, flags cleared, RecordingManager reset, panel reset,
     * and the fragment reference dropped so the next toggle builds a new one.
     */
    @Override
    public void onCancelRecord() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        voiceMode = false;
        voiceRecording = false;
        uploadingText.setVisibility(View.GONE);
        RecordingManager.reset();
        voiceTagView.setVisibility(View.GONE);
        resetOperaPanel();
        voiceFragment = null;
    }

    /**
     * Uploads a local file to "/Upload-Files" with a progress popup that can cancel or retry the
     * task. A reply with result 1 adds a type 18 cloud-disk attachment; otherwise the error
     * message is shown. Both outcomes close the popup after 1 s, and nothing happens if the screen
     * is finishing.
     */
    private void uploadLocalFile(final ImportFileInfo fileInfo) {
        final UploadProgressPopup uploadDialog = new UploadProgressPopup(this, titleBar);
        final CloudUploadTask task = new CloudUploadTask(fileInfo, "/Upload-Files", this);
        uploadDialog.setListener(new UploadProgressPopup.Listener() {

            @Override
            public void onCancel() {
                task.cancel(true);
            }

            @Override
            public void onRetry() {
                task.execute(new String[0]);
            }
        });
        task.setListener(new CloudUploadTask.Listener() {

            @Override
            public void onResult(Result result) {
                if (isFinishing()) {
                    return;
                }
                String data = result.getRawData();
                try {
                    JSONObject rootObj = new JSONObject(data);
                    if (rootObj.optInt("result") == 1) { //成功
                        uploadDialog.showSuccess();
                        uploadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadDialog.dismiss();
                            }
                        }, 1000L);
                        Attachment att = new Attachment();
                        att.setAtt_clouddisk(CloudDiskUtils.toAttClouddisk((File) fileInfo, "/Upload-Files", AccountManager.getInstance().getAccount()));
                        att.setAttachmentType(18);
                        addPickedAttachment(att);
                    } else {
                        uploadDialog.showFailure();
                        uploadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadDialog.dismiss();
                            }
                        }, 1000L);
                        ToastUtils.show(CreateTopicActivity.this, rootObj.optString("errorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                uploadDialog.showStart();
            }

            @Override
            public void onProgress(int progress, int max) {
                uploadDialog.updateProgress(progress, max);
            }
        });
        task.execute(new String[0]);
    }

    /**
     * Each converter maps one picked item to one attachment through ForwardHelper; only
     * convertResources skips null results.
     */
    private List<Attachment> convertNotes(List<Note> notes) {
        List<Attachment> attachments = new ArrayList<>();
        for (Note note : notes) {
            attachments.add(ForwardHelper.toAttachment(this, note, AccountManager.getInstance().getAccount()));
        }
        return attachments;
    }

    private List<Attachment> convertNoteBooks(List<NoteBook> noteBooks) {
        List<Attachment> attachments = new ArrayList<>();
        for (NoteBook noteBook : noteBooks) {
            attachments.add(ForwardHelper.toAttachment(noteBook));
        }
        return attachments;
    }

    private List<Attachment> convertGroups(ArrayList<Group> groups) {
        List<Attachment> attachments = new ArrayList<>();
        for (Group group : groups) {
            attachments.add(ForwardHelper.toAttachment(group));
        }
        return attachments;
    }

    private List<Attachment> convertTopics(List<Topic> topics) {
        List<Attachment> attachments = new ArrayList<>();
        for (Topic topic : topics) {
            attachments.add(ForwardHelper.toAttachment(topic));
        }
        return attachments;
    }

    /**
     * A folder becomes an attachment only once a group with the folder's circle id, compared as a
     * string, has been found; the last matching group in the list is used.
     */
    private List<Attachment> convertFolders(List<TopicFolder> topicFolders, List<Group> groups) {
        List<Attachment> attachments = new ArrayList<>();
        Group folderGroup = null;
        for (TopicFolder topicFolder : topicFolders) {
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(topicFolder.getCircleId()))) {
                        folderGroup = groups.get(i);
                    }
                }
            }

            if (folderGroup != null) {
                attachments.add(ForwardHelper.toAttachment(topicFolder, folderGroup));
            }
        }
        return attachments;
    }

    private List<Attachment> convertConversations(ArrayList<ConversationInfo> conversations) {
        List<Attachment> attachments = new ArrayList<>();
        for (ConversationInfo conversationInfo : conversations) {
            attachments.add(ForwardHelper.toAttachment(conversationInfo));
        }
        return attachments;
    }

    private List<Attachment> convertResources(List<Resource> resources) {
        List<Attachment> attachments = new ArrayList<>();
        for (Resource resource : resources) {
            Attachment attachment = ForwardHelper.toAttachment(resource, AccountManager.getInstance().getAccount());
            if (attachment == null) {
                continue;
            }
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Stores the chosen group as JSON in "dynamic_new_group" only when it differs from the current
     * target group by id.
     */
    private void saveNewGroup(Group group) {
        if (!StringUtils2.isEqual(group.getId(), this.group.getId())) {
            PrefUtils.put(this, "dynamic_new_group", JsonParser.get().toJson(group));
        }
    }

    /**
     * Group selection for the target: the first picked group replaces group, updates the panel's
     * manage right, is recorded as recent and redraws the title.
     */
    public PhotoDirectory.GroupSelectCallback chatGroupCallback = new PhotoDirectory.GroupSelectCallback() {
        @Override
        public void onGroupSelected(List<Group> groups) {
            saveNewGroup(groups.get(0));
            group = groups.get(0);
            if (group != null && group.getGroupAuth() != null) {
                operationFragment.setCanManage(group.getGroupAuth().getAddMem() == 1 ? true : false);
            }
            RecentTargetRecorder recorder = new RecentTargetRecorder();
            recorder.record(CreateTopicActivity.this, group);
            MessageForwarder forwarder = new MessageForwarder();
            forwarder.record(CreateTopicActivity.this, group);
            updateTitleBar();
        }

        @Override
        public void onSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> groupList1) {
            if (groups != null && groups.size() > 0) {
                saveNewGroup(groups.get(0));
                group = groups.get(0);
                if (group != null && group.getGroupAuth() != null) {
                    operationFragment.setCanManage(group.getGroupAuth().getAddMem() == 1 ? true : false);
                }
                RecentTargetRecorder recorder = new RecentTargetRecorder();
                recorder.record(CreateTopicActivity.this, group);
                MessageForwarder forwarder = new MessageForwarder();
                forwarder.record(CreateTopicActivity.this, group);
                updateTitleBar();
            }

        }
    };

    /**
     * Group selection for attachments: the picked groups are copied, the caller's list cleared,
     * and each group is added as an attachment.
     */
    public PhotoDirectory.GroupSelectCallback groupCallback = new PhotoDirectory.GroupSelectCallback() {
        @Override
        public void onGroupSelected(List<Group> groups) {
            ArrayList<Group> groupList = new ArrayList<>();
            groupList.addAll(groups);
            groups.clear();

            List<Attachment> tmpAttachments = convertGroups(groupList);
            addAttachments(tmpAttachments);
        }

        @Override
        public void onSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> groupList1) {
            // Reads the shared SelectedItems store. Groups and topics become attachments directly,
            // while folders also need SelectedGroups to find their group.
            SelectedItems data = SelectedItems.getInstance();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    Parcelable p = (Parcelable) data.get(i);
                    if (p instanceof Group) {
                        Group g = ((Group) p);
                        ArrayList<Group> groupList = new ArrayList<>();
                        groupList.add(g);
                        groups.clear();
                        List<Attachment> tmpAttachments = convertGroups(groupList);
                        addAttachments(tmpAttachments);
                    }
                    if (p instanceof TopicFolder) {
                        SelectedGroups data2 = SelectedGroups.getInstance();
                        if (data2 != null && data2.size() > 0) {
                            List<Group> arrayList = new ArrayList<>();
                            for (int i2 = 0; i2 < data2.size(); i2++) {
                                arrayList.add((Group) data2.get(i2));
                            }
                            TopicFolder tp = ((TopicFolder) p);
                            ArrayList<TopicFolder> topicFolderList = new ArrayList<>();
                            topicFolderList.add(tp);
                            topicFolders.clear();
                            List<Attachment> tmpAttachments2 = convertFolders(topicFolderList, arrayList);
                            addAttachments(tmpAttachments2);
                        }
                    }
                    if (p instanceof Topic) {
                        Topic tp = ((Topic) p);
                        ArrayList<Topic> topicList = new ArrayList<>();
                        topicList.add(tp);
                        topics.clear();
                        List<Attachment> tmpAttachments = convertTopics(topicList);
                        addAttachments(tmpAttachments);
                    }
                }
            }
        }
    };

    /**
     * Picked resources are converted and added; a null or empty pick adds nothing.
     */
    public ResourceSelectHelper.Callback resourceCallback = new ResourceSelectHelper.Callback() {
        @Override
        public void onSelected(List<Resource> list) {
            if (list != null && !list.isEmpty()) {
                List<Attachment> tmpAttachments = convertResources(list);
                addAttachments(tmpAttachments);
            }
        }
    };

    /**
     * 将附件添加至附件列表，已存在的附件不重复添加
     */
    public void addAttachments(List<Attachment> newAttachments) {
        // Drops from newAttachments, through its iterator, every item that compareTo matches with
        // an existing attachment, so the caller's list must be modifiable and is changed. The rest
        // are appended, after which the layout, the send button and the draft are refreshed.
        Iterator<Attachment> iterator = newAttachments.iterator();
        while (iterator.hasNext()) {
            Attachment att = iterator.next();
            for (Attachment attma : attachments) {
                if (attma != null && attma.compareTo(att)) {
                    iterator.remove();
                    break;
                }
            }
        }

        attachments.addAll(newAttachments);
        refreshAttachmentView();
        refreshSendState();
        refreshDraft();
    }

    /**
     * Passes the attachment through the shared AttachmentCollector with an identity converter,
     * merges what the collector holds and then clears it. A null attachment is still handed to the
     * collector but adds nothing here.
     */
    private void addPickedAttachment(Attachment attachment) {
        attachmentLoader.add(attachment, new AttachmentCollector.Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment attachment) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<Attachment> getSourceClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) {
            return;
        }
        addAttachments(attachmentLoader.getAttachments());
        attachmentLoader.clear();
    }

    /**
     * Same path as addPickedAttachment, used for attachments made on this device (linkers and
     * videos).
     */
    private void addLocalAttachment(Attachment attachment) {
        attachmentLoader.add(attachment, new AttachmentCollector.Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment attachment) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<Attachment> getSourceClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) {
            return;
        }
        addAttachments(attachmentLoader.getAttachments());
        attachmentLoader.clear();
    }

    /**
     * Adds the finished recording, tears down the voice UI like onCancelRecord without resetting
     * RecordingManager, and queues a type 26 upload for this group. The upload runs through
     * NoteUploadHelper, whose pending count holds back sending until it ends.
     */
    @Override
    @TargetApi(19)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onRecordComplete(Attachment attachment) {

        // 添加到附件展示栏
        if (attachment != null) {
            addPickedAttachment(attachment);
            refreshAttachmentView();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        voiceMode = false;
        voiceRecording = false;
        voiceTagView.setVisibility(View.GONE);
        resetOperaPanel();
        voiceFragment = null;

        // 上传语音文件
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setId(group.getId());
        uploadAttachment.setFrom(AppConstants.FROM_GROUP);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAttachmentView();
            }
        }, 200L);
        NoteUploadHelper.getInstance(this).upload(uploadAttachment);
    }

    /**
     * Passes what the collector already holds, so the note picker can show it as selected.
     */
    private void openNoteSelector() {
        NoteSelector.open(this, REQUEST_NOTE, REQUEST_NOTE_SELECT, attachmentLoader.getSelected());
    }

    /**
     * Two pictures are treated as the same when their mediaPath values match.
     */
    private boolean containsAlbumItem(AlbumItem item) {
        Iterator<AlbumItem> iterator = selectedImages.iterator();
        while (iterator.hasNext()) {
            AlbumItem albumItem = iterator.next();
            if (StringUtils2.isEqual(item.getMediaPath(), albumItem.getMediaPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the topic to share from the server reply plus the current text and attachments. If
     * the uid is not a number, the creator id and name are both left unset, since they sit in the
     * same try.
     */
    public Topic buildTopic(TopicEditResult result) {
        Topic topic = new Topic();
        topic.setId(result.getTopicId());
        topic.setShareUrl(result.getShareUrl());
        topic.setContent_imgs(result.getImg_data());
        topic.setCreate_time(result.getCreate_time());
        topic.setCreaterFacility(result.getCreaterFacility());
        topic.setPhoto(result.getPhoto());
        topic.setTitle(titleEdit.getText().toString());
        topic.setContent(contentEdit.getText().toString());
        topic.setAttachment(attachments);
        try {
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        topic.setGroup(group);
        return topic;
    }

    /**
     * An empty raw reply shows the result message. Otherwise the "message" array is parsed into
     * attachments and added; parse errors are printed and ignored.
     */
    private void handleMessageResult(Result result) {
        if (result != null) {
            String data = result.getRawData();
            if (StringUtils2.isEmpty(data)) {
                ToastUtils.show(this, result.getMessage());
            } else {
                try {
                    JSONObject rootObj = new JSONObject(data);
                    Gson gson = JsonParser.get();
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    ArrayList<Attachment> newAttachments = gson.fromJson(rootObj.optJSONArray("message").toString(), type);
                    addAttachments(newAttachments);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleLoaderResult(int loadId, Result result) {
        if (loadId == LOADER_RESULT) {
            handleMessageResult(result);
        }
    }

    /**
     * Generic loader callbacks: each finished loader is destroyed before its result is handled, so
     * the same id can be started again.
     */
    public class LoaderResultCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(CreateTopicActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            loaderManager.destroyLoader(loader.getId());
            handleLoaderResult(loader.getId(), result);
        }

        @Override
        public void onLoaderReset(Loader<Result> arg0) {

        }
    }

    /**
     * Maps the fetched body onto a Topic field by field and keeps the body itself, which
     * fillFromTopic and hasUnsavedChanges read.
     */
    private void copyBodyToTopic(TopicBody body, Topic topic) {
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setReadPersonCount(body.getReadPersonCount());
        topic.setShareUrl(body.getShareUrl());
        topic.setUuid(body.getUuid());
    }

    /**
     * Only a TopicCreateTask has its callback detached before cancelling; any other task is just
     * cancelled. An already cancelled or null task is left alone.
     */
    private void cancelTask(MyAsyncTask task) {
        // The callback is cleared on create and edit tasks before cancelling, so a late result
        // cannot reach this screen.
        if (task != null && !task.isCancelled()) {
            if (task instanceof TopicCreateTask) {
                ((TopicCreateTask) task).setCallback((TaskCallback) null);
            }
            task.cancel(true);
        }
    }

    /**
     * Single writer of the submitting flag, which onClick, submitTopic and handleBack read.
     */
    private void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }
}
