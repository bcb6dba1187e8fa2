/*
 * Runs one chat screen, either one-to-one or a group, on the Hyphenate client. loadChatData works
 * out the chat target from the launching intent, opens the EMConversation and gives it to a
 * MessageSender. The sender shares messageList with the ChatAdapter that backs the list view.
 * Input from the footer fragment, the attachment menu, the long-press message menu, EventBus
 * events and activity results becomes EMMessages or Attachments, and most of it is sent through
 * sendMessageWithAttachment or sendAttachments. The lifecycle methods add and remove the message
 * listener, the proximity sensor, the noisy-audio receiver and the EventBus subscription, and
 * onStop writes the input draft to the "chat_info" preferences. Voice recording uses MediaManager,
 * with ChatMessageHandler timing the countdown and the automatic stop.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.live.LiveController;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EmConversationCache;
import app.common.json.JsonParser;
import app.base.file.FileManager;
import app.base.cache.ImageCacheUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.contacts.sync.attention.AttentionManager;
import app.core.media.MediaManager;
import app.net.ApiUrls;
import app.common.app.ActivityLauncher;
import app.core.mobile.base.BaseChatActivity;
import app.study.mobile.cast.CastStateChecker;
import app.base.mobile.live.LiveLauncher;
import app.study.mobile.chat.ChatItem;
import app.study.mobile.chat.ChatSettingsCallback;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import app.study.mobile.chat.manager.ChatEvents;
import app.study.mobile.chat.manager.ChatItemManager;
import app.study.mobile.chat.manager.ChatMenuManager;
import app.study.mobile.chat.manager.ChatRecordManager;
import app.study.mobile.chat.manager.ChatStateManager;
import app.study.mobile.chat.manager.GroupEvents;
import app.chat.group.GroupHelper;
import app.study.mobile.chat.manager.MessageSender;
import app.study.mobile.chat.ui.ChatAdapter;
import app.core.main.chat.ChatCallback;
import app.chat.input.ChatFooterFragment;
import app.chat.input.ChatInputCallback;
import app.study.mobile.chat.ui.ChatPanel;
import app.study.mobile.chat.view.ChatViewController;
import app.study.mobile.chat.voice.VoiceToTextManager;
import app.study.mobile.common.ConversationMode;
import app.core.mobile.common.ThreadPools;
import app.main.mobile.common.popup.SortPopupWindow;
import app.study.mobile.group.select.GroupSelectHelper;
import app.live.LiveStateChecker;
import app.study.mobile.meeting.AvMeetingLauncher;
import app.study.mobile.meeting.MeetingCallback;
import app.study.mobile.note.select.NoteSelectActivity;
import app.study.mobile.tools.FeatureHelper;
import app.study.select.holder.MultiSelectHolder;
import app.study.select.holder.TopicSelectHolder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.common.utils.CommonUtils;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.MessageForwardInfo;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.hyphenate.chat.EMGroup;
import app.common.util.DensityUtils;
import app.core.contacts.sync.ContactSyncCallback;
import app.core.mobile.chat.ChatMessage;
import app.core.mobile.chat.event.ConversationReadEvent;
import app.core.mobile.chat.input.ChatHelper;
import app.core.mobile.chat.live.LiveHeaderHolder;
import app.core.main.chat.group.ChatMessageLoader;
import app.core.mobile.chat.manager.ChatStarter;
import app.core.mobile.chat.manager.ConversationHelper;
import app.note.ForwardManager;
import app.mobile.main.common.AppConstants;
import app.topic.editor.MessageForwarder;
import app.core.util.collection.CollectionUtil;
import java.util.HashSet;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import android.content.DialogInterface;
import android.view.Gravity;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import app.common.task.TaskCallback2;
import app.mobile.main.chat.event.ConversationDeletedEvent;
import app.mobile.main.chat.manager.AnnouncementLauncher;
import app.mobile.main.chat.manager.ChatBarController;
import app.chat.group.ConversationCache;
import app.chat.group.GroupInfoManager;
import app.chat.group.GroupMemberProvider;
import app.mobile.main.chat.ui.CancelLocationListener;
import app.mobile.main.chat.ui.ChatRedPaperActivity;
import app.mobile.main.chat.ui.OpenLocationSettingsListener;
import app.mobile.main.chat.util.ChatTipMessageFactory;
import app.core.mobile.chat.util.VoiceCallLauncher;
import app.mobile.main.chat.widget.CallTypePopup;
import app.mobile.main.location.util.LocationServiceUtils;
import app.mobile.main.social.api.FollowStatusApi;
import app.mobile.tools.toast.ToastCompat;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.base.common.input.DialogHelper;
import app.common.util.ClickUtils;
import android.util.TypedValue;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.study.contacts.SelPersonInfo;
import app.core.main.cache.MemoryCache;
import app.chat.group.ChatCourseManager;
import app.core.main.chat.group.VideoMessageSender;
import app.core.main.chat.input.GroupChatInfoStore;
import app.core.main.chat.model.ChatSession;
import app.core.main.chat.store.ChatSessionStore;
import app.core.main.chat.store.ChatSettingsHelper;
import app.core.main.file.FileAttachments;
import app.core.mobile.forward.ForwardHelper;
import app.core.main.live.LiveSessionHelper;
import app.core.main.live.VideoLauncher;
import app.core.main.live.event.AddAttachmentEvent;
import app.core.main.note.select.NoteSelector;
import app.core.main.notebook.NoteBookConverter;
import app.core.main.notebook.share.GroupSelectCallback;
import app.core.main.permission.location.LocationPermissions;
import app.core.main.resource.ResourceSelectHub;
import app.note.upload.PrefUtils;
import app.core.main.storage.StorageHelper;
import lib.common.mobile.tools.CollectionUtils;
import app.common.util.ToastHelper;
import app.common.util.ActivityUtils;
import java.util.Collection;
import org.greenrobot.eventbus.Subscribe;
import android.content.res.Configuration;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.WindowManager;
import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.fanzhou.to.TData;
import shared.main.social.contacts.event.PersonInfoUpdateEvent;
import app.core.mobile.media.AlbumProvider;
import app.note.upload.UploadTaskHelper;
import app.core.main.notice.adapter.PhotoDirectory;
import shared.main.mobile.chat.event.ChatInputTextChangedEvent;
import shared.main.mobile.chat.event.ChattingOpenedEvent;
import shared.main.mobile.chat.event.ReEditTextEvent;
import shared.main.mobile.chat.event.SilentTalkEvent;
import shared.main.mobile.chat.event.GroupChatUpdateEvent;
import app.chat.live.LiveMessageEvent;
import shared.main.mobile.chat.event.RedPacketEvent;
import shared.main.mobile.chat.event.PlayNextVoiceEvent;
import shared.main.mobile.chat.event.ChatListRefreshEvent;
import shared.main.mobile.chat.event.VoiceCallEvent;
import shared.main.mobile.chat.event.ChatLoadedEvent;
import shared.main.mobile.chat.event.StartCallEvent;
import app.chat.group.AttachmentCache;
import shared.main.mobile.chat.manager.ChatBarManager;
import shared.main.mobile.chat.manager.ChatGroupCache;
import shared.main.mobile.chat.manager.KeyboardManager;
import shared.main.mobile.chat.manager.ProximityUtils;
import shared.main.mobile.chat.manager.UnreadNotifier;
import shared.main.mobile.chat.view.ChatLiveListActivity;
import shared.main.mobile.chat.util.MessageCache;
import shared.main.mobile.chat.util.RedPacketUtils;
import shared.main.mobile.chat.util.ChatWindowRegistry;
import shared.main.mobile.chat.util.SessionTracker;
import shared.main.mobile.chat.util.ChatSyncManager;
import app.core.mobile.chat.menu.AttachmentMenu;
import app.client.mobile.clouddisk.CloudDiskUtils;
import org.greenrobot.eventbus.ThreadMode;
import android.os.PersistableBundle;
import android.text.ClipboardManager;
import com.elnoren.mobile.chat.bean.ChatMsgBody;
import com.elnoren.mobile.forward.SourceData;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessageBody;
import app.core.base.util.ViewFinder;
import app.core.mobile.chat.event.ChatListEvent;
import app.core.mobile.chat.helper.AttachmentSender;
import app.chat.message.MessageFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tbruyelle.rxpermissions2.Permission;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.note.bean.AttVideo;
import app.common.image.ImageCache;
import app.common.json.JsonHelper;
import app.core.mobile.chat.event.ChatRefreshEvent;
import app.core.mobile.chat.helper.MessageReadHelper;
import app.chat.group.NoteUploadHelper;
import app.core.mobile.chat.helper.VoicePlayer;
import app.core.mobile.chat.helper.VoiceToTextHelper;
import app.core.mobile.chat.model.GroupInfoWrapper;
import app.core.mobile.chat.util.VoiceToTextCache;
import app.core.mobile.clouddisk.CloudDiskManager;
import app.core.mobile.clouddisk.CloudDiskSelector;
import app.core.mobile.clouddisk.CloudFileConverter;
import app.listener.NoteEventListener;
import app.core.mobile.viewer.launch.AttachmentLauncher;
import app.core.navigation.ActivityStackManager;
import app.core.storage.StoragePaths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import android.graphics.Color;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.umeng.analytics.MobclickAgent;
import app.common.task.InviteCodeRequestTask;
import app.core.mobile.chat.manager.ChatMessageManager;
import app.core.mobile.chat.manager.GroupMessageRecorder;
import app.core.mobile.chat.manager.MessageSendLimiter;
import app.core.mobile.chat.model.GroupSessionInfo;
import app.core.mobile.chat.util.ConversationRegistry;
import app.core.mobile.live.LivePlayerLauncher;
import app.core.mobile.resource.ResourcePicker;
import app.core.mobile.upload.NoteUploadTask;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.RedPacketPayStatusInfo;
import com.elnoren.mobile.chat.bean.AttShareTeacherScreen;
import com.elnoren.mobile.chat.bean.AttShareTeacherScreenData;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TMsg;
import app.common.task.PostTaskWithResult;
import app.common.util.ActivityUtil;
import app.study.contacts.core.ContactLoadCallback;
import app.contacts.sync.ContactSyncManager;
import app.base.mobile.router.AppRouter;
import app.study.mobile.chat.event.ImageSavedEvent;
import app.study.mobile.chat.widget.ChatPopupWindow;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import android.util.Log;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.HxMessage;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.live.LiveException;
import com.fanzhou.loader.Result;
import common.log.Logger;
import app.study.main.base.ActivityStarter;
import core.app.mobile.chat.group.VideoSendHelper;
import core.app.mobile.chat.input.MessageShareActivity;
import core.app.mobile.chat.menu.MessageMenuPopup;
import core.app.mobile.chat.read.ReadStatusManager;
import base.study.module.player.LiveSessionManager;
import app.main.mobile.topic.folder.FolderNavigator;
import core.app.mobile.upload.FileUploader;
import java.util.Iterator;

/**
* 聊天主页
*/
public class ChattingActivity extends BaseChatActivity
        implements View.OnClickListener, ChatInputCallback, EMCallBack, ChatCallback, AbsListView.OnScrollListener
        , GroupEvents.Listener, ChatFooterFragment.ChatFooterListener, SensorEventListener, ChatEvents.Listener
        , ChatSettingsCallback {
    /**
     * Request codes for startActivityForResult. As decimals these are 0xff44 = 65348, 0xff46 =
     * 65350, 0xff49 = 65353, 0xff50 = 65360, 0xff51 = 65361, 0xff33 = 65331, 0xff52 = 65362,
     * 0xff53 = 65363, 0xff54 = 65364 and 0xff55 = 65365. onActivityResult matches decimal
     * literals, so for example REQUEST_LOCATION arrives there as 65360. Several constants below
     * repeat these values, and equal values reach onActivityResult as the same code.
     */
    public static final int REQUEST_CODE_PICK_FILE = 0xff44;
    public static final int REQUEST_ALBUM = 0xff46;
    public static final int REQUEST_CODE_FF49 = 0xff49;
    public static final int REQUEST_LOCATION = 0xff50;
    public static final int REQUEST_CODE_PICK_GROUP = 0xff51;
    public static final int REQUEST_CODE_FF33 = 0xff33;
    public static final int REQUEST_CODE_SELECT_ITEMS = 0xff52;
    public static final int REQUEST_CODE_SCREEN_CAST = 0xff53;
    public static final int REQUEST_CODE_MEETING = 0xff54;
    public static final int REQUEST_CODE_FF55 = 0xff55;

    /**
     * Static flag for the whole process; nothing shown in this class writes or reads it.
     */
    public static boolean sIsInForeground;
    /**
     * Upper bound for the recording level scale; voiceLevelHandler halves the raw level before
     * passing it to the recording window.
     */
    public static final int MAX_VOICE_LEVEL = 21;
    public static final int MAX_RECORD_SECONDS = 60 * 6;

    /**
     * Preference keys for live session data. saveLiveInfo and clearLiveCache write and remove the
     * same strings as literals instead of these constants, so renaming a constant does not change
     * the keys actually used.
     */
    public static final String LIVE_IMGROUP_ID_KEY = "sp_live_imgroup_id";
    public static final String LIVE_ANCHOR_ID_KEY = "sp_live_anchor_id";
    public static final String LIVE_CHAT_ID_KEY = "sp_live_chat_id";
    public static final String LIVE_INFO_KEY = "sp_live_info";
    public static final String LIVE_COURSE_INFO_KEY = "sp_live_course_info";

    /**
     * 0xff04 = 65284 and 0xff05 = 65285. onActivityResult handles 65284 by refreshing the chat
     * settings, and showFriendRequestDialog uses both values as request codes for the friend
     * validation screen.
     */
    public static final int REQUEST_CODE_SHARE_FILE = 0xff04;
    public static final int REQUEST_CODE_SHARE_IMAGE = 0xff05;
    /**
     * 0x4091 = 16529 is the code openAppSettings uses; its result re-requests the location
     * permission.
     */
    public static final int REQUEST_CODE_4091 = 0x4091;
    /**
     * 0xff21 = 65313 (the camera branch), 0xff22 = 65314 (album), 0xff24 = 65316 (group detail),
     * 0xff25 = 65317 (note list), 0xff28 = 65320 and 0xff29 = 65321 (both sent on as attachment
     * lists), 0xff30 = 65328, 0xff39 = 65337 (live list) and 0xff42 = 65346 (single attachment).
     */
    public static final int REQUEST_CODE_FF21 = 0xff21;
    public static final int REQUEST_CODE_FF22 = 0xff22;
    public static final int REQUEST_CODE_FF23 = 0xff23;
    public static final int REQUEST_CODE_FF24 = 0xff24;
    public static final int REQUEST_CODE_FF25 = 0xff25;
    public static final int REQUEST_CODE_FF26 = 0xff26;
    public static final int REQUEST_CODE_FF27 = 0xff27;
    public static final int REQUEST_CODE_FF28 = 0xff28;
    public static final int REQUEST_CODE_FF29 = 0xff29;
    public static final int REQUEST_CODE_FF30 = 0xff30;
    public static final int REQUEST_CODE_FF39 = 0xff39;
    public static final int REQUEST_CODE_FF42 = 0xff42;

    /**
     * Shared static executor from ThreadPools. scanMediaFile and reportMessage run their work on
     * it rather than on executorService, so that work is not affected when onDestroy shuts
     * executorService down.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    public TextView countView;
    public SharedPreferences sharedPreferences;
    public ChatPanel chatPanel;
    public View headerView;
    public ChatViewController chatViewController;
    public LiveController liveController;
    /**
     * AttentionManager used as the contact lookup: findContactPerson, buildReplyMessage,
     * buildGroupInfoJson and saveInBackground all go through this field.
     */
    public AttentionManager chatHelper2;
    public FeatureHelper featureHelper;
    public ChatStateManager chatStateManager;
    /**
     * Uids that mentioned the current user. refreshAtMeList fills it, removeLastAtMe takes entries
     * from the end, and removeAtMe sets it back to null once it is empty, so readers must handle
     * both null and empty.
     */
    public List<String> atMeList;
    public ChatRecordManager chatRecordManager;
    public AudioManager audioManager;
    /**
     * Mode read from the EXTRA_CHAT_MODE intent extra in loadChatData. MODE_LOCATE turns off
     * transcript scrolling and skips the intent extras, MODE_HISTORY loads messages around a
     * timestamp, and MODE_BACK_TO_MAIN makes Back open the main tab.
     */
    public int chatMode;
    public SensorManager sensorManager;
    public Sensor sensor;
    public ChatMenuManager chatMenuManager;
    public GroupHelper groupHelper;
    /**
     * True while batch selection is on; setVoiceMode is the only writer. While it is true,
     * onBackPressed only leaves the mode and showMessageMenu shows nothing.
     */
    public boolean editMode;
    public ViewGroup batchEditLayout;
    public TextView deleteButton;
    public MessageSender messageSender;
    public TextView forwardButton;
    public View bottomBar;
    public ScreenCastController screenCastController;
    public RxPermissions permissionHelper;
    public ViewGroup contentLayout;
    public ViewGroup contentContainer;
    public TextView courseNameView;
    public TextView courseClassView;
    public String chatName;
    public View courseLayout;
    public TextView titleView;
    public TextView homeworkTextView;
    public AutoSizeTextView subtitleView;
    public TextView subtitleView2;
    public TextView statusView;
    public TextView emptyTipView;
    public ChatRecordListView recordListView;
    public View emptyLayout;
    public TextView unreadTipView;
    public ChatFooterFragment inputMenu;
    public ChatItemManager chatItemManager;
    public ViewGroup inputLayout;
    public Button sendButton;
    public ContactPersonInfo contactPerson;
    /**
     * IM群成员数据
     */
    public GroupChatInfo groupInfo;
    /**
     * Id of the conversation: the group id for group chats (set by initChatTarget or
     * onGroupLoaded) or the contact uid for single chats (set by loadContactPerson). Send helpers,
     * preference keys and event filters all compare against it.
     */
    public String chatId;
    public ChatAdapter chatAdapter;
    /**
     * Current EMConversation. loadChatData and onSuccess reopen it, and getConversation2 fills it
     * lazily when it is still null.
     */
    public EMConversation conversation;
    public VoiceRcdWindow voiceRecordWindow;
    public MediaManager mediaManager; // 录音器
    public Button voiceButton;
    public Button moreButton;
    public PopupWindow attachmentWindow;
    public View loadingView;
    /**
     * Cache wrapped around conversation. It is rebuilt every time the conversation is reopened,
     * and the message listener removes received messages from it in cache mode.
     */
    public EmConversationCache conversationCache;
    public View maskView;
    /**
     * Set only by initChatTarget, from whether the intent has an "imGroupName" extra.
     */
    public boolean isGroupChat = false;
    public int newMessageCount = 0;
    public int scrollPosition = 0;
    /**
     * Handler created with the activity, used for every delayed or cross-thread UI step in this
     * class: draft restore, popups, title refresh after SDK callbacks.
     */
    public Handler mainHandler = new Handler();
    /**
     * Receives the recording level from the MediaManager created in loadChatData; the level
     * arrives in msg.what.
     */
    public Handler voiceLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The raw level is halved before display, so a reported 20 shows as 10 and an odd 21
            // shows as 10 through integer division.
            getVoiceRcdWindow(ChattingActivity.this).setVoiceLevel(message.what / 2);
        }
    };
    /**
     * Drives the recording countdown and the automatic stop scheduled by startCountdown;
     * finishRecording removes both message kinds.
     */
    public Handler messageHandler = new ChatMessageHandler();
    /**
     * Three-thread pool for this activity's AsyncTasks. onDestroy calls shutdownNow, which is why
     * most submissions check isShutdown first: submitting after that would be rejected.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * onCreate already did the loading, so the first onResume only flips this flag and skips the
     * refresh work that later resumes do.
     */
    public boolean firstResume = true;
    /**
     * Set when a silentTalk command arrives for this chat. onGroupLoaded then waits five seconds
     * and re-reads the group before showing the community title.
     */
    public boolean isFromNotification = false;
    public boolean isLoading = false;
    /**
     * List of ChatItem objects; no method shown here reads or writes it.
     */
    public List<ChatItem> chatItems = new ArrayList<>();
    /**
     * Creation timestamp in milliseconds.
     */
    public long createTime = System.currentTimeMillis();
    public int loadCount = 0;
    public boolean noisyReceiverRegistered = false;

    /**
     * LiveLauncher shows its own confirmation; only when the user confirms does
     * openAttachmentPicker run, which checks live and call state again before starting
     * VideoLauncher.
     */
    private void checkPlaybackPermission() {
        LiveLauncher.start(ChattingActivity.this, new LiveLauncher.LiveCallback() {
            @Override
            public void onConfirm() {
                ChattingActivity.this.openAttachmentPicker();
            }
        });
    }

    /**
     * Delegates to CastStateChecker with false as the second argument. sendMessageWithAttachment
     * hands a message on only when this returns true.
     */
    private boolean isScreenCastActive() {
        return CastStateChecker.isActive(this, false);
    }

    /**
     * Copies a picked file into the image cache and returns the cache path. An empty input returns
     * an empty string without touching the file system.
     */
    private String copyFileToCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String destPath = "";
        try {
            // The destination is derived from the source path by ImageCacheUtils. If that call
            // throws, destPath is still empty and the caller receives "".
            destPath = ImageCacheUtils.getCachePath(path);
            File destFile = new File(destPath);
            File srcFile = new File(path);
            CommonUtils.copyFile(srcFile, destFile);
        } catch (Exception e) {
            // Copy failures are printed, not rethrown; callers such as the album branch check the
            // returned path only for emptiness.
            e.printStackTrace();
        }
        return destPath;
    }

    /**
     * Two-entry popup anchored on the title. The choice is matched by comparing the chosen string
     * with the same resources used by buildFileSourceOptions, so both places must keep the same
     * texts.
     */
    private void showAttachmentPicker() {
        SortPopupWindow popupWindow = new SortPopupWindow();
        popupWindow.show(this, buildFileSourceOptions());
        popupWindow.setAnchorView(titleView);
        popupWindow.setListener(new SortPopupWindow.SortPopupListener() {
            @Override
            public void onSelect(String item) {
                if (StringUtils2.isEqual(item
                        , getResources().getString(R.string.pupop_window_local_file))) {
                    // Local file opens FileManagerActivity on "/Upload-Files" with request code
                    // 65353.
                    openUploadFileManagerFrom(ChattingActivity.this);
                } else if (StringUtils2.isEqual(item
                        , (getResources().getString(R.string.pc_file)))) {
                    // The computer-file entry calls refreshChat, which opens the web app viewer at
                    // ApiUrls.getWebAppUrl.
                    refreshChat(ChattingActivity.this);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Builds a local text message carrying a ChatMessageTip, addressed from the current account to
     * chatId and stamped with the current time; the chat type follows isGroupChat.
     */
    private EMMessage createTipMessage(String tip) {
        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(tip);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The body holds a single space; the tip itself travels as JSON under the "chatMessageTip"
        // attribute.
        EMTextMessageBody body = new EMTextMessageBody(" ");
        try {
            String json = JsonParser.getInstance().toJson(chatMessageTip);
            // If the tip cannot be turned into JSON, the exception is printed and the message is
            // still returned without the attribute.
            message.setAttribute("chatMessageTip", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(AccountManager.getInstance().getAccount().getUid());
        message.setTo(chatId);
        message.setChatType(isGroupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    /**
     * 完成会议准备动作获取添加会议码Attachment，成功后进行消息分发
     */
    private void fetchMeetingAttachment() {
        // Shows the loading view, asks AvMeetingLauncher for a meeting attachment for this chat,
        // and on success sends it to the chat and enters the meeting.
        loadingView.setVisibility(View.VISIBLE);
        AvMeetingLauncher.fetchAttachment(this, chatId, 1, new MeetingCallback() {
            @Override
            public void onSuccess(final Attachment attachment) {
                // The callback is posted to mainHandler before touching views, because the view
                // and send calls below must run on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loading view is hidden only if the activity still exists, but the
                        // attachment is still sent and the meeting entered either way.
                        if (!ImageLoader2.isDestroyed(ChattingActivity.this)) {
                            loadingView.setVisibility(View.GONE);
                        }
                        sendAttachment(attachment);
                        AvMeetingLauncher.enterMeeting(ChattingActivity.this, attachment.getAtt_meeting().getMeetingID());
                    }
                });
            }

            @Override
            public void onError(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On error nothing is done once the activity is destroyed; otherwise the
                        // loading view goes away and a non-empty message is shown as a toast.
                        if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
                            // Activity finished before we get the response
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(message))
                            ToastUtils.show(ChattingActivity.this, message);
                    }
                });
            }
        });
    }

    /**
     * Reads the voice-to-text display state for a message from VoiceToTextManager and returns 0
     * when it has no entry. transcribeVoice and toggleVoiceToText write VoiceToTextCache, a
     * separate store. showMessageMenu uses this value to choose the label of the to-text item.
     */
    private int getVoiceToTextShowStatus(String messageId) {
        VoiceToTextCacheBean messageBean = VoiceToTextManager.getInstance().getBean(messageId);
        if (messageBean != null) {
            return messageBean.getShowStatus();
        }
        return 0;
    }

    /**
     * Opens NoteSelectActivity in choice mode with empty preselected lists. Its request code is
     * REQUEST_CODE_SELECT_ITEMS = 0xff52 = 65362, which onActivityResult sends on as the returned
     * "attachmentList".
     */
    private void openContactSelector() {
        Intent intent = new Intent(this, NoteSelectActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList<>());
        intent.putExtra("selectedItems", new ArrayList<>());
        ActivityLauncher.startForResult(this, intent, REQUEST_CODE_SELECT_ITEMS);
    }

    /**
     * Wraps one uid as {"uid": uid}; buildMemberJsonArray collects these objects into the array
     * posted to the web pages.
     */
    private JSONObject buildUidJson(String uid) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uid", uid);
        return object;
    }

    /**
     * While a live stream is running only a toast is shown. Otherwise storage and microphone
     * permissions are requested together, and the callback runs once with whether all were
     * granted.
     */
    private void checkRecordAudioPermission() {
        if (LiveStateChecker.isLiveRunning()) {
            ToastUtils.show(this, "\u6b63\u5728\u76f4\u64ad\u8bf7\u7a0d\u540e\u518d\u8bd5");
        } else {
            permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean o) throws Exception {
                            if (o) {
                                // When granted, clearMessages empties the input box.
                                clearMessages();
                            } else {
                                ToastUtils.show(ChattingActivity.this,
                                        getResources().getString(R.string.public_permission_record_audio));
                            }
                        }
                    });
        }
    }

    /**
     * Loads messages off the main thread: an empty start id loads the latest page, any other id
     * loads from that message. removeLastAtMe passes a uid here and onReplyClick passes a message
     * id.
     */
    private void loadMessages(final String startId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // TextUtils.isEmpty treats null and "" the same, so onClick's null from the
                // empty-tip view means "latest".
                if (TextUtils.isEmpty(startId)) {
                    messageSender.loadLatest();
                } else {
                    messageSender.loadFrom(startId);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the three per-chat draft keys (text, reply JSON, save time). commit writes
     * synchronously, so the keys are gone before the next read.
     */
    private void clearSavedMessages() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("message_" + chatId);
        editor.remove("message_reply_" + chatId);
        editor.remove("message_time_" + chatId);
        editor.commit();
    }

    /**
     * Ends a recording either as a cancel or as a voice message. It is reached from
     * dispatchTouchEvent on finger up, from the automatic stop message and from the failure path
     * of onVoiceStart.
     */
    private void finishRecording() {
        // Returns the transient audio focus requested in onVoiceStart.
        audioManager.abandonAudioFocus(null);
        // Both handler messages are removed first so that no queued stop (MSG_REFRESH is
        // MSG_STOP_RECORDING's value) or countdown tick reaches the window or the next recording.
        messageHandler.removeMessages(ChatMessageHandler.MSG_REFRESH);
        messageHandler.removeMessages(ChatMessageHandler.MSG_UPDATE_PROGRESS);
        voiceRecordWindow.setVisibility(View.GONE);
        inputMenu.resetVoiceButton();
        // len stays 0 for a cancelled recording, and no message is sent in that case.
        int len = 0;
        if (voiceRecordWindow.isCancelRecord()) {
            mediaManager.cancelRecord();
        } else {
            try {
                len = mediaManager.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String tipNoRecord = getResources().getString(R.string.recording_without_permission);
            String toast_tooShort = getResources().getString(R.string.the_recording_time_is_too_short);
            getResources().getString(R.string.send_failure_please);
            // A positive length from stopRecording is sent as a decimal string; 7 becomes "7",
            // which sendVoice parses back into the voice body length. A length of 0 or below shows
            // the too-short toast.
            if (len > 0) {
                sendFileMessage(mediaManager.getRecordFile(this), Integer.toString(len));
            } else if (len == 401) {
                /** 拿不到录音权限 */
                ToastUtils.show(getApplicationContext(), tipNoRecord);
            } else {
                ToastUtils.show(getApplicationContext(), toast_tooShort);
            }
        }
        // The cancel flag is cleared so the next recording starts as not cancelled, whatever this
        // one was.
        voiceRecordWindow.setCancelRecord(false);
    }

    /**
     * Sends a "redPacketReceive" command to this chat. On the receiving side handleCommand
     * refreshes the list when the command belongs to the open conversation.
     */
    private void sendRedPacketReceive(String redInfo) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (isGroupChat) {
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        } else {
            cmdMsg.setChatType(EMMessage.ChatType.Chat);
        }
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("redPacketReceive");
        cmdMsg.addBody(cmdBody);
        cmdMsg.setTo(chatId);
        try {
            // redInfo must be a JSON object string; if it cannot be parsed, the error is printed
            // and the command is sent without the "data" attribute.
            cmdMsg.setAttribute("data", new JSONObject(redInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Returns the "images" directory from FileManager, creating it when needed, or "" when
     * external storage is not mounted.
     */
    private String getImageCacheDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = FileManager.getInstance().getDir("images");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.toString();
        }
        return "";
    }

    /**
     * Draft text stored under "message_" + chatId, for example "message_abc" for chat "abc"; ""
     * when nothing is stored.
     */
    private String getSavedMessage() {
        return sharedPreferences.getString("message_" + chatId, "");
    }

    /**
     * Quoted-message draft (ChatMsgReply JSON) stored under "message_reply_" + chatId; "" when
     * nothing is stored.
     */
    private String getSavedReplyMessage() {
        return sharedPreferences.getString("message_reply_" + chatId, "");
    }

    /**
     * Resolves the conversation lazily and caches it in the field: first the field itself, then
     * the MessageSender's conversation, then a client lookup by chatId. Returns null when all
     * three are unavailable.
     */
    private EMConversation getConversation2() {
        if (conversation == null && messageSender != null) {
            conversation = messageSender.getConversation();
        }
        // The lookup by id alone runs only when chatId is known, so an empty chatId is never
        // passed to the chat manager.
        if (conversation == null && !TextUtils.isEmpty(chatId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        }
        return conversation;
    }

    /**
     * Builds the group JSON given to the user profile screen: chatId, chatName and, when the owner
     * is a known contact, the owner's display name and puid.
     */
    private String buildGroupInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("chatId", groupInfo.getChatId());
            // An unnamed group gets a fixed placeholder name instead of its raw name.
            json.put("chatName", GroupHelper.isUnnamed(groupInfo) ? "\u672a\u547d\u540d" : groupInfo.getName());
            // Any exception while filling the object is swallowed, so the caller can receive a
            // partly filled object; "{}" at worst.
            ContactPersonInfo personInfo = chatHelper2.getContactPerson(groupInfo.getOwnerUid());
            if (personInfo != null) {
                json.put("groupOwner", personInfo.getShowName());
                json.put("groupOwnerPuid", personInfo.getPuid());
            }
        } catch (Exception e) {

        }
        return json.toString();
    }

    /**
     * Entry order decides the popup order: computer file first, then local file.
     * showAttachmentPicker compares the chosen text against these same strings.
     */
    private List<String> buildFileSourceOptions() {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.pc_file));
        items.add(getResources().getString(R.string.pupop_window_local_file));
        return items;
    }

    /**
     * Collects chat member uids as ContactPersonInfo objects that carry only the uid. In a group
     * chat this is members, then admins, then the owner; in a single chat it is the current user
     * and the other uid. Returns null after a toast when group data is not available.
     */
    private ArrayList<ContactPersonInfo> getGroupMemberList() {
        List<String> memberUids = new ArrayList<String>();
        if (isGroupChat) {
            boolean valid = false;
            if (groupInfo != null) {
                // Admins are appended to the list returned by getMemberUids. The owner is added
                // only when the combined list is non-empty; for example members [a, b] and admins
                // [c] with owner o give [a, b, c, o].
                memberUids = groupInfo.getMemberUids();
                memberUids.addAll(groupInfo.getAdminUids());
                if (memberUids != null && !memberUids.isEmpty()) {
                    memberUids.add(groupInfo.getOwnerUid());
                    valid = true;
                }
            }
            if (!valid) {
                ToastUtils.show(ChattingActivity.this,
                        "\u83b7\u53d6\u7fa4\u804a\u4fe1\u606f\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                return null;
            }
        } else {
            // For a single chat the list is always exactly two uids: the current account first,
            // then chatId.
            memberUids.add(AccountManager.getInstance().getAccount().getUid());
            memberUids.add(chatId);
        }
        // Duplicates are not removed, so an owner also listed among the admins appears twice.
        ArrayList<ContactPersonInfo> infoList = new ArrayList<>();
        for (String uid : memberUids) {
            ContactPersonInfo info = new ContactPersonInfo();
            info.setUid(uid);
            infoList.add(info);
        }
        return infoList;
    }

    /**
     * Builds the uid JSON array sent to the web pages. For a group it first rebuilds groupInfo
     * from its raw group data, then collects members, admins and the owner, and returns null after
     * a toast if the group looks incomplete.
     */
    private JSONArray buildMemberJsonArray() {
        List<String> memberUids = new ArrayList<String>();
        if (isGroupChat) {
            boolean valid = false;
            if (groupInfo != null) {
                // groupInfo is replaced by a fresh GroupChatInfo here, so every caller of this
                // method changes the field as a side effect.
                groupInfo = new GroupChatInfo(groupInfo.getGroupData());
                memberUids = groupInfo.getMemberUids();
                memberUids.addAll(groupInfo.getAdminUids());
                memberUids.add(groupInfo.getOwnerUid());
                // If the group reports more members than were collected, a server fetch is started
                // and null is returned. For example memberCount 30 with 28 uids collected gives
                // null; 28 of 28 passes.
                if (groupInfo.getMemberCount() > memberUids.size()) {
                    GroupHelper.fetchGroup(groupInfo.getChatId(), true, null);
                } else {
                    valid = true;
                }
            }
            if (!valid) {
                ToastUtils.show(ChattingActivity.this,
                        "\u83b7\u53d6\u7fa4\u804a\u4fe1\u606f\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                return null;
            }
        } else {
            // A single chat always gives two entries, so the web page calls never stop on it.
            memberUids.add(AccountManager.getInstance().getAccount().getUid());
            memberUids.add(chatId);
        }

        try {
            JSONArray array = new JSONArray();
            for (String uid : memberUids) {
                array.put(buildUidJson(uid));
            }
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the web app viewer on ApiUrls.getWebAppUrl with client tool and toolbar type both 0.
     */
    private void openWebAppViewer() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.getWebAppUrl());
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Handles the timed recording messages. MSG_REFRESH and MSG_STOP_RECORDING share the value 9,
     * so either name stands for the same stop message.
     */
    public class ChatMessageHandler extends Handler {

        public static final int MSG_REFRESH = 9;
        public static final int MSG_STOP_RECORDING = 9;
        public static final int MSG_UPDATE_PROGRESS = 10;

        public ChatMessageHandler() {}

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;

            // Stops only if the footer still reports a recording, so a stop that arrives after the
            // finger was lifted does nothing.
            if (what == MSG_STOP_RECORDING) {
                if (ChattingActivity.this.inputMenu.isVoiceRecording()) {
                    ChattingActivity.invokeFinishRecording(ChattingActivity.this);
                }
            } else if (what == MSG_UPDATE_PROGRESS) {
                // arg1 carries the remaining seconds set by startCountdown, for example 3 at the
                // 57-second mark.
                ChattingActivity.getVoiceRcdWindow(ChattingActivity.this).updateProgress(msg.arg1);
            }

        }
    }

    /**
     * Hyphenate listener registered in onResume and removed in onPause, so only the visible chat
     * screen reacts to incoming messages.
     */
    public EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // The list is refreshed once after the loop, not once per message, when at least one
            // message needs it.
            boolean refresh = false;
            for (EMMessage message : messages) {
                // Messages for other conversations are skipped by isCurrentConversation, which
                // compares GroupHelper.getGroupId(message) with chatId.
                if (!isCurrentConversation(message)) {
                    continue;
                }
                // Each incoming message for this chat adds one to pendingUnreadCount;
                // markConversationRead hands the total on later and resets it.
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    getAndIncrementUnreadCounter(ChattingActivity.this);
                }
                // The message is marked read and saved through updateMessage right away, because
                // the user is looking at this chat.
                message.setUnread(false);
                EMClient.getInstance().chatManager().updateMessage(message);
                // In cache mode with an enabled sender the message is only removed from the
                // conversation cache; in any other case the list is refreshed.
                if (chatMode != ConversationMode.MODE_CACHE || !messageSender.isEnabled()) {
                    refresh = true;
                } else {
                    getConversationCache(ChattingActivity.this).removeMessageInCache(message.getMsgId());
                }
                // A message carrying "classInfo" triggers a title refresh, posted to the main
                // thread because refreshTitle changes views.
                if (!TextUtils.isEmpty(message.getStringAttribute("classInfo", null))) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTitle();
                        }
                    });
                }
            }
            if (refresh) {
                refreshMessageList();
            }
        }

        @Override
        public void onCmdMessageReceived(final List<EMMessage> messages) {
            // Commands are handled 100 ms later on the main thread, one by one in arrival order,
            // through handleCommand.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage message : messages) {
                        handleCommand(message);
                    }
                }
            }, 100);
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            boolean refresh = false;
            for (EMMessage message : messages) {
                // A read receipt refreshes the list only when some message in the batch was
                // addressed to chatId; null entries are skipped.
                if (message != null && message.getTo().equals(chatId)) {
                    refresh = true;
                }
            }
            if (refresh) {
                messageSender.refresh();
            }
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messageList) {
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messageList) {
        }
    };

    /**
     * Set on ResourceSelectHub by openResourceSelector; the chosen resources become attachments
     * through sendResourceList.
     */
    public ResourceSelectHub.Listener resourceListener = new ResourceSelectHub.Listener() {
        @Override
        public void onResourcesSelected(List<Resource> list) {
            sendResourceListAction(ChattingActivity.this, list);
        }
    };

    /**
     * Receives group and topic choices from GroupSelectCallback, which subscribeChatEvents binds
     * to this listener.
     */
    public GroupSelectHelper.GroupSelectCallback groupListener = new GroupSelectHelper.GroupSelectCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            // The chosen groups are copied before the caller's list is cleared, because clear()
            // would otherwise empty the list being sent.
            ArrayList<Group> mList = new ArrayList<>();
            mList.addAll(list);
            list.clear();
            sendGroupList(ChattingActivity.this, mList);

        }

        @Override
        public void onItemsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> otherGroups) {
            // Items are taken from MultiSelectHolder rather than from the method arguments; each
            // group, topic folder and topic is sent as its own single-item batch.
            MultiSelectHolder multiSelectHolder = MultiSelectHolder.getInstance();
            if(multiSelectHolder != null && multiSelectHolder.size() > 0) {
                for (int i = 0; i < multiSelectHolder.size(); i++) {
                    // An item can match more than one instanceof check only if it is more than one
                    // of these types; each matching branch sends separately.
                    Parcelable obj = multiSelectHolder.get(i);
                    if (obj instanceof Group) {
                        Group group = (Group) obj;
                        ArrayList<Group> g = new ArrayList<>();
                        g.add(group);
                        groups.clear();
                        sendGroupList(ChattingActivity.this, g);
                    }
                    if (obj instanceof TopicFolder) {
                        // A topic folder is sent only when TopicSelectHolder has entries; those
                        // entries are passed as the second list of sendMixedList, which
                        // sendTopicFolders searches by id.
                        TopicSelectHolder topicSelectHolder = TopicSelectHolder.getInstance();
                        if (topicSelectHolder != null && topicSelectHolder.size() > 0) {
                            List topicList = new ArrayList<>();
                            for (int j = 0; j < topicSelectHolder.size(); j++) {
                                topicList.add(topicSelectHolder.get(j));
                            }
                            TopicFolder topicFolder = (TopicFolder) obj;
                            ArrayList<TopicFolder> mList = new ArrayList<>();
                            mList.add(topicFolder);
                            topicFolders.clear();
                            sendMixedList(ChattingActivity.this, mList, topicList);
                        }
                    }
                    // Each selected topic goes out on its own through sendAttachmentList, which
                    // converts topics with AppRouter.
                    if (obj instanceof Topic) {
                        Topic topic = (Topic)obj;
                        ArrayList<Topic> toPics = new ArrayList<>();
                        toPics.add(topic);
                        topics.clear();
                        sendAttachmentList(ChattingActivity.this, toPics);
                    }
                }
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. ACTION_AUDIO_BECOMING_NOISY is
     * broadcast when audio output is about to return to the speaker, for example when headphones
     * are unplugged.
     */
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // handleAudioBecomingNoisy calls stopVoicePlayback, which dismisses an open message
            // popup and refreshes the list.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                ChattingActivity.handleAudioBecomingNoisy(ChattingActivity.this);
            }
        }
    };

    // request code
    public static final int REQUEST_CODE_PERMISSION = 65331;
    /**
     * Code 65313 for the camera screen; onActivityResult handles it first, sending photos or the
     * recorded video.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 65313;
    /**
     * 0xff42 = 65346, the same value as REQUEST_CODE_FF42 and REQUEST_CODE_RED_PAPER; a 65346
     * result sends the "attachment" extra.
     */
    public static final int REQUEST_CLOUD_DISK = 0xff42;

    public TextView newMsgCountView;
    public ChatHelper chatHelper;
    public LiveHeaderHolder liveHeader;
    public ConversationHelper conversationHelper;
    public Sensor proximitySensor;
    /**
     * Loader that works through the MessageSender passed in onCreate; it pages, refreshes and
     * counts unread messages.
     */
    public ChatMessageLoader messageLoader;
    public View dividerView;
    public ViewGroup titleGroup1;
    public ViewGroup titleGroup2;
    public TextView titleView3;
    public TextView titleView4;
    public View voiceCoverView;
    public TextView courseView;
    public TextView noMessageTipView;
    public TextView clockInView;
    public TextView atMeTextView;
    public ViewGroup bottomContainer;
    public Button leftButton;
    public ContactPersonInfo contactInfo;
    public Button detailButton;
    public Button rightButton;
    public PopupWindow popupWindow;
    public View loadingView2;
    /**
     * Numeric state value; nothing shown here reads it.
     */
    public int state = 0;
    /**
     * One list shared by reference: onCreate gives it to both MessageSender and ChatAdapter, so
     * whatever the sender puts in it is what the adapter draws.
     */
    public List<ChatMessage> messageList = new ArrayList<>();
    /**
     * Counts messages received while the screen is open. markConversationRead adds the SDK unread
     * count, passes the sum on and sets this back to 0.
     */
    public int pendingUnreadCount = 0;

    /**
     * Opens the cloud disk selector through ARouter with up to 20 files, resource folders allowed,
     * and observes the result while this activity's lifecycle is active.
     */
    private void selectCloudFiles() {
        CloudSelectRules rules = new CloudSelectRules();
        // At most 20 items can be chosen here; sendCloudDiskFiles and onReceiveMessage apply no
        // such limit of their own.
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getSubscribeSupportExp());
        // The service returns LiveData; observing with this activity stops delivery after
        // destruction.
        ARouter.getInstance().navigation(ICloudDiskService.class).selectFiles(this, rules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> list) {
                        if (list != null) {
                            // each selected item is sent on its own
                            for (Object item : list) {
                                // Each cloud disk file and each resource goes out in its own
                                // one-element list, so one choice of many items makes many sends.
                                // Items of other types are ignored.
                                if (item instanceof CloudDiskFile1) {
                                    List<CloudDiskFile1> files = new ArrayList<>();
                                    files.add((CloudDiskFile1) item);
                                    ChattingActivity.invokeSendCloudFiles(ChattingActivity.this, files);
                                    continue;
                                }
                                if (item instanceof Resource) {
                                    List<Resource> resources = new ArrayList<>();
                                    resources.add((Resource) item);
                                    ChattingActivity.invokeSendResources(ChattingActivity.this, resources);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Attaches ChatStarter to this activity; refreshRecords calls it.
     */
    private void initChatHelper() {
        ChatStarter.attach(this);
    }

    /**
     * Shows the mention banner when the group has stored mentions of the current user and clears
     * the stored mentions so a later open does not show them again.
     */
    private void refreshAtMeList() {
        atMeList = groupHelper.getAtMeUids(chatId);
        List<String> list = atMeList;
        if (list != null && !list.isEmpty()) {
            // Clearing happens as soon as the banner is shown, before the user looks at the
            // mentions; atMeList keeps the uids for this screen.
            groupHelper.clearAtMe(chatId);
            atMeTextView.setVisibility(View.VISIBLE);
            atMeTextView.setOnClickListener(this);
            newMsgCountView.setVisibility(View.GONE);
            // The banner text uses the count, for example three mentions fill R.string.n_at_me
            // with 3. The new-message counter is hidden so the two banners do not overlap.
            atMeTextView.setText(getString(R.string.n_at_me, atMeList.size()));
        }
    }

    public static VoiceRcdWindow getVoiceRcdWindow(ChattingActivity activity) {
        return activity.voiceRecordWindow;
    }

    /**
     * Decides between group and single chat from the "imGroupName" extra and prepares the group
     * side. Single chats get their chatId later from loadContactPerson.
     */
    private void initChatTarget() {
        String chatGroupName = getIntent().getStringExtra("imGroupName");
        // A non-empty group name makes this a group chat whether or not the group is known
        // locally.
        if (!TextUtils.isEmpty(chatGroupName)) {
            isGroupChat = true;
            EMGroup group = GroupHelper.findGroup(chatGroupName);
            if (group != null) {
                this.detailButton.setVisibility(View.VISIBLE);
                // A group already known locally is applied at once through setupGroup, which also
                // sets chatId to its group id.
                setupGroup(group);
            } else {
                // An unknown group still gets its name as chatId so the conversation can be opened
                // and the server fetch below has an id.
                this.chatId = chatGroupName;
            }

            // The group is always fetched from the server as well; onPostExecute closes the chat
            // when the server reports the group gone.
            loadGroupInfo(this.chatId);
        } else {
            isGroupChat = false;
        }

    }

    public static void invokeRemoveForwardedMessages(ChattingActivity activity) {
        activity.removeForwardedMessages();
    }

    /**
     * Works out the contact for a single chat and sets chatId to its uid. Returns false only after
     * finishing the activity, when neither "personInfo" nor "imUsername" was supplied;
     * loadChatData stops on false.
     */
    private boolean loadContactPerson() {
        // group chats need no contact
        if (isGroupChat) {
            return true;
        }
        // Schedules the input-state setup for a non-muted chat 500 ms later, before the contact is
        // known.
        scrollToBottomDelayed(false);
        Intent intent = getIntent();
        contactInfo = intent.getParcelableExtra("personInfo");

        // A ContactPersonInfo handed in the intent wins; otherwise the IM user name is looked up
        // among known contacts.
        if (contactInfo == null) {
            String imUserName = intent.getStringExtra("imUsername");
            if (TextUtils.isEmpty(imUserName)) {
                ToastUtils.show(getApplicationContext(), "获取好友账号失败！");
                finish();
                return false;
            }
            String showUsername = intent.getStringExtra("showUsername");
            // Known contacts are used as they are; the detail button is shown at once in that
            // case.
            contactInfo = findContactPerson(imUserName);
            if (contactInfo == null) {
                // For an unknown user a placeholder contact is built from the uid, so the screen
                // can open before contact sync returns.
                contactInfo = new ContactPersonInfo();
                contactInfo.setUid(imUserName);
                // With a display name supplied, the avatar is applied and the name and picture are
                // saved through AttentionManager in the background, and the display name is used
                // as the visible name.
                if (!TextUtils.isEmpty(showUsername)) {
                    String pic = intent.getStringExtra("avatarUrl");
                    if (!TextUtils.isEmpty(pic)) {
                        contactInfo.setPic(pic);
                    }
                    saveInBackground(showUsername, imUserName, contactInfo.getPic());
                    imUserName = showUsername;
                }
                // without a display name the im user name is shown
                contactInfo.setName(imUserName);
                Set<String> uids = new HashSet<>();
                uids.add(contactInfo.getUid());
                // Contact sync is asked for just this uid; its callback replaces the placeholder
                // when the real data arrives.
                loadContactPersons(uids, new ContactSyncCallback() {
                    @Override
                    public void onContactLoaded(ContactPersonInfo info) {
                        // The uid check makes sure a late callback for a different contact does
                        // not replace the current one.
                        if (info != null && TextUtils.equals(contactInfo.getUid(), info.getUid())) {
                            contactInfo = info;
                            // setOnline receives whether the contact status equals 2; the same
                            // status 2 enables load-more in loadChatData.
                            messageLoader.setOnline(contactInfo.getStatus() == 2);
                            detailButton.setVisibility(View.VISIBLE);
                            refreshTitle();
                        }
                    }

                    @Override
                    public void onContactLoadFailed() {

                    }
                });
            } else {
                detailButton.setVisibility(View.VISIBLE);
            }
        } else {
            detailButton.setVisibility(View.VISIBLE);
        }
        // chatId is always the contact uid here, so every later step works with a non-empty id.
        chatId = contactInfo.getUid();
        refreshTitle();
        return true;
    }

    public static PopupWindow getPopupWindow(ChattingActivity activity) {
        return activity.popupWindow;
    }

    /**
     * Shows an unread banner only when the conversation has at least 20 unread messages. The query
     * runs on executorService after a 200 ms pause, using the latest message id and the unread
     * count.
     */
    private void loadUnreadMessageCount() {
        final int unreadCount = this.conversation.getUnreadMsgCount();
        // Below 20 nothing is shown; for example 19 unread skips the query entirely.
        if (unreadCount >= 20) {
            final String lastMsgId = conversation.getLastMessage().getMsgId();

            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // The short sleep delays the query on the worker thread; the main thread is
                    // not blocked.
                    SystemClock.sleep(200);
                    return messageLoader.queryUnreadText(lastMsgId, unreadCount);
                }

                @Override
                protected void onPostExecute(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        TextView unreadView = ChattingActivity.getUnreadCountView(ChattingActivity.this);
                        unreadView.setVisibility(View.VISIBLE);
                        // Counts above 999 are shown as "999+"; for example 1500 unread gives
                        // "999+条未读消息" and 45 gives "45条未读消息".
                        unreadView.setText(unreadCount > 999 ? "999+条未读消息" : String.format("%d条未读消息", unreadCount));
                        unreadView.setOnClickListener(ChattingActivity.this);
                        messageLoader.refresh();
                    }
                }
            };
            asyncTask.executeOnExecutor(executorService);
        }

    }

    /**
     * Post-increment, so the return value is the count before this message; callers ignore it.
     */
    public static int incrementUnreadCount(ChattingActivity activity) {
        return activity.pendingUnreadCount++;
    }

    /**
     * False when the device has no Bluetooth adapter; otherwise true only while the headset
     * profile reports STATE_CONNECTED.
     */
    private boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        return defaultAdapter != null
                && BluetoothProfile.STATE_CONNECTED == defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
    }

    public static EmConversationCache getConversationCache(ChattingActivity activity) {
        return activity.conversationCache;
    }

    /**
     * False when audioManager is still null; onSensorChanged uses this to leave audio routing
     * alone while wired headphones are in.
     */
    private boolean isWiredHeadsetOn() {
        AudioManager manager = audioManager;
        if (manager != null) {
            return manager.isWiredHeadsetOn();
        }
        return false;
    }

    public static void invokeRefreshState(ChattingActivity activity) {
        activity.refreshState();
    }

    /**
     * Runs on executorService inside loadChatData's background task. In history mode it replaces
     * the loaded messages with up to 30 read forward from the launch timestamp and returns false.
     * In other modes it loads an earlier page when at most 10 messages are in the list and returns
     * true, which makes the caller refresh.
     */
    private boolean loadHistoryMessages() {
        if (chatMode == AppConstants.MODE_HISTORY) {
            // The search starts at firstMsgTime - 1 so that the message at exactly that time is
            // included; a time of 1000 searches from 999 onwards.
            long firstMsgTime = getIntent().getLongExtra("firstMsgTime", 0);
            messageLoader.setLoadingMore(true);
            // Loaded messages are cleared first so the list shows only the window found below.
            conversation.clear();
            // EMSearchDirection.DOWN reads toward newer messages, at most 30 of them.
            final List<EMMessage> messages = conversation.searchMsgFromDB(firstMsgTime - 1, 30, EMConversation.EMSearchDirection.DOWN);
            for (EMMessage m : messages) {
                conversation.insertMessage(m);
            }
            // Fewer than 30 results means nothing newer is left, so load-more is switched off
            // again.
            if (messages.size() < 30) {
                messageLoader.setLoadingMore(false);
            }
            final String kw = getIntent().getStringExtra("kw");
            // With a search keyword, the first loaded message is marked with it so the adapter can
            // show the match.
            if (!CollectionUtil.isEmpty(messages) && !TextUtils.isEmpty(kw)) {
                final MsgMarkInfo markInfo = new MsgMarkInfo();
                markInfo.setKeyword(kw);
                markInfo.setMsgId(messages.get(0).getMsgId());
                chatAdapter.markMessage(markInfo);
            }
            messageLoader.refresh();
        } else if (this.messageList.size() <= 10) {
            // With at most 10 messages, for example 8, one earlier page is loaded so the screen is
            // not nearly empty.
            messageLoader.loadPreviousPage();
            return true;
        }
        return false;
    }

    public static String savedMessageOf(ChattingActivity activity) {
        return activity.getSavedMessage();
    }

    /**
     * Folds the SDK's unread count into pendingUnreadCount, hands the total to ConversationHelper,
     * marks everything read, resets the counter and posts ConversationReadEvent. For example 2
     * pending and 3 SDK unread send 5. onPause, later onResume calls, onChatPaused and
     * onChatResumed call it.
     */
    private void markConversationRead() {
        final EMConversation conversation = getCurrentConversation();
        if (conversation != null) {
            // The SDK count must be read before markAllMessagesAsRead, which would make it zero.
            pendingUnreadCount += conversation.getUnreadMsgCount();
            this.conversationHelper.updateUnread(conversation, pendingUnreadCount);
            // The counter is cleared only after the conversation itself is marked, so both stay in
            // step.
            conversation.markAllMessagesAsRead();
            pendingUnreadCount = 0;
            EventBus.getDefault().post(new ConversationReadEvent());
        }
    }

    public static String savedReplyMessageOf(ChattingActivity activity) {
        return activity.getSavedReplyMessage();
    }

    /**
     * Deletes every message chosen in batch mode from the conversation, empties the selection,
     * refreshes, greys the batch buttons, then leaves the mode through onBackPressed. Does nothing
     * when ForwardManager has no list.
     */
    private void removeForwardedMessages() {

        List<MessageForwardInfo> forwardList = ForwardManager.getInstance().getForwardList();
        if (forwardList == null) {
            return;
        }
        for (MessageForwardInfo messageForwardInfo : forwardList) {
            // Messages are removed by id, as stored in each MessageForwardInfo.
            conversation.removeMessage(messageForwardInfo.getMsgId());
        }
        // The shared selection list is cleared here so a later batch starts empty.
        forwardList.clear();

        stopVoicePlayback();

        // 0 greys both batch buttons and makes them unclickable.
        this.setForwardEnabled(0);

        // editMode is still true here, so onBackPressed only turns batch mode off through
        // setVoiceMode(false).
        this.onBackPressed();
    }

    public static boolean invokeLoadHistoryMessages(ChattingActivity activity) {
        return activity.loadHistoryMessages();
    }

    /**
     * Called when the mention banner is tapped: jumps to the most recent stored mention and
     * removes it from the list. When no mentions are left the banner is hidden.
     */
    private void removeLastAtMe() {
        if (atMeList.isEmpty()) {
            atMeTextView.setVisibility(View.GONE);
            return;
        }
        // Entries are taken from the end, so repeated taps go from the last stored mention back to
        // the first.
        final String uid = atMeList.remove(atMeList.size() - 1);
        if (atMeList.isEmpty()) {
            atMeTextView.setVisibility(View.GONE);
        }
        // The uid taken from the list is passed to loadMessages as a start id.
        loadMessages(uid);
    }

    /**
     * Looks up the views of activity_chatting and wires the list: touch collapses the footer,
     * pull-to-refresh pages backwards, and a 10 dp footer spacer is added. Must run before
     * anything that uses these fields, which is why onCreate calls it before creating the footer
     * fragment and loadChatData.
     */
    private void injectViews() {
        titleGroup1 = view(R.id.vgTitle1);
        titleGroup2 = view(R.id.vgTitle2);
        titleView = view(R.id.tvTitle);
        subtitleView = view(R.id.tvTitle2);
        titleView3 = view(R.id.tvTitle3);
        titleView4 = view(R.id.tvTitle4);
        detailButton = view(R.id.btnRight);
        rightButton = view(R.id.btnRight2);

        // The subtitle shrinks its text to fit instead of cutting it off.
        subtitleView.setAutoSizeEnable(true);

        newMsgCountView = view(R.id.tvNewMsgCount);
        noMessageTipView = view(R.id.tv_no_message_tip);
        atMeTextView = view(R.id.tvAtMe);
        recordListView = view(R.id.lv_chat_his);
        leftButton = view(R.id.btnLeft);
        voiceRecordWindow = view(R.id.window_voice_rcd);
        maskView = view(R.id.vMask);

        // 多选模式
        batchEditLayout = (ViewGroup) findViewById(R.id.vgBatchEdit);
        forwardButton = (TextView) findViewById(R.id.btnForward);
        deleteButton = (TextView) findViewById(R.id.btnDelete);
        dividerView = findViewById(R.id.viewDivider);
        bottomContainer = (ViewGroup) findViewById(R.id.fl_footer);
        screenCastController = (ScreenCastController) findViewById(R.id.screen_control);
        // Screen-cast controls start hidden.
        screenCastController.setVisibility(View.GONE);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        forwardButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // touching the list collapses the input panel
        recordListView.setOnTouchListener(new View.OnTouchListener() {
            // Only ACTION_DOWN collapses the footer panel, once per touch sequence.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputMenu.hideFooterPanel();
                }
                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });
        recordListView.enablePullRefresh();

        recordListView.setOnRefreshListener(new ChatRecordListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh work runs on executorService: a 200 ms pause, one earlier page,
                // a reload of the latest messages, then another 500 ms pause before the spinner is
                // closed.
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        SystemClock.sleep(200);
                        messageLoader.loadPreviousPage();
                        messageLoader.reloadLatest();
                        SystemClock.sleep(500);
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // onRefreshComplete runs in onPostExecute on the main thread, after the
                        // pauses and the loads.
                        recordListView.onRefreshComplete();
                    }
                };
                task.executeOnExecutor(executorService);
            }
        });

        // A 10 dp spacer view added as a list footer keeps the last message clear of the input
        // bar.
        View v = new View(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 10.0f));
        v.setLayoutParams(layoutParams);
        recordListView.addFooterView(v);
        liveController = findViewById(R.id.live_ctrl);
        liveController.setVisibility(View.GONE);
        chatHelper = new ChatHelper(this);
        View liveHeaderView = findViewById(R.id.vLiveHeader);
        liveHeader = new LiveHeaderHolder(liveHeaderView);
        loadingView = findViewById(R.id.viewLoading);
        loadingView2 = findViewById(R.id.viewLoading2);
        voiceCoverView = findViewById(R.id.view_voice_cover);
        courseView = findViewById(R.id.tvCourse);
        homeworkTextView = findViewById(R.id.tvHomework);
        clockInView = findViewById(R.id.tvClockIn);
        courseLayout = findViewById(R.id.vgCourse);
        contentLayout = findViewById(R.id.vgContent);
        contentContainer = findViewById(R.id.vgContentCourse);
        courseNameTv = findViewById(R.id.tvCourseName);
        courseClassTv = findViewById(R.id.tvCourseClass);
        emptyTipView = findViewById(R.id.tvEmptyTip);
        // countView points at the same view as newMsgCountView.
        countView = newMsgCountView;
        statusView = findViewById(R.id.tvStatus);
        tipView = findViewById(R.id.tvUnreadTip);
        contentView = findViewById(R.id.tvMuted);
        // bottomBar is the batch edit layout itself; setForwardEnabled changes its background
        // colour.
        bottomBar = batchEditLayout;
        // The live tip bar's container, text and close views; checkLiveList shows, fills and hides
        // it.
        attachmentMenu = new AttachmentMenu(findViewById(R.id.vgLiveTip), (TextView) findViewById(R.id.tvLiveTip),
                findViewById(R.id.ivLiveTipClose));

    }

    public static void invokeSendAttentionMessage(ChattingActivity activity) {
        activity.sendAttentionMessage();
    }

    /**
     * Picks files to upload from "/Upload-Files" in mode 2 with code 65353; the result's "data"
     * items become attachments through FileAttachments.
     */
    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, 65353);
    }

    public static void invokeOpenAppSettings(ChattingActivity activity) {
        activity.openAppSettings();
    }

    /**
     * Opens the system settings page for this app. Code 16529 makes onActivityResult call
     * handleReloadResult, which asks for the location permission again.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            // The data URI has the form "package:" followed by the package name, which is how the
            // details screen knows which app to show.
            startActivityForResult(intent, 16529);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AudioManager getAudioManager(ChattingActivity activity) {
        return activity.audioManager;
    }

    /**
     * Registered once in onCreate; onDestroy's unregisterReceiver must pair with it.
     */
    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(this.noisyReceiver, filter);
    }

    public static MediaManager getMediaManager(ChattingActivity activity) {
        return activity.mediaManager;
    }

    /**
     * Sends the fixed "attention" text to the contact; does nothing when the contact uid is empty.
     */
    private void sendAttentionMessage() {
        if (StringUtils2.isEmpty(contactInfo.getUid())) {
            return;
        }
        sendTextMessage(getString(R.string.send_attention_chat_msg), null);
    }

    public static void invokeFinishRecording(ChattingActivity activity) {
        activity.finishRecording();
    }

    /**
     * Applies the launch extras once the chat is open: a text to send, images to send, a live
     * attachment, a draft reply, a keyboard request and a list of attachments to send and then
     * forward. Delays of 300 and 350 ms let the footer fragment and the conversation get ready
     * first.
     */
    private void processIntentExtras() {
        Intent intent = getIntent();
        final String liveData = intent.getStringExtra("liveData");
        final String sendText = intent.getStringExtra("imSendText");
        final ArrayList<String> imageList = intent.getStringArrayListExtra("imSendImgs");
        final String savedMessage = getSavedMessage();
        // "replyContent" comes from replyMessage in a group chat, which starts a single chat with
        // the sender and a quoted message.
        final String replyContent = getIntent().getStringExtra("replyContent");
        final boolean showKeyboard = getIntent().getBooleanExtra("showKeyboard", false);

        // The reply is saved as the stored draft together with the existing draft text, so the
        // read below returns it.
        if (!TextUtils.isEmpty(replyContent)) {
            saveDraft(savedMessage, replyContent);
        }
        // Read after saveDraft so it includes a reply just handed in.
        final String savedReplyMessage = getSavedReplyMessage();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A text handed in is sent at once and the stored draft is not restored; otherwise
                // the draft and its quote go back into the input.
                if (!TextUtils.isEmpty(sendText)) {
                    sendTextMessage(sendText, null);
                } else {
                    // restore the draft and the message it replies to
                    ChatMsgReply reply = null;
                    if (!TextUtils.isEmpty(savedReplyMessage)) {
                        reply = JsonParser.getInstance().fromJson(savedReplyMessage, ChatMsgReply.class);
                    }
                    // The reply JSON is parsed into ChatMsgReply only when present; null means no
                    // quote.
                    inputMenu.setDraft(savedMessage, reply);

                    if (showKeyboard) {
                        inputMenu.showKeyboard();
                    }

                }

                // 发送图片
                if (imageList != null && !imageList.isEmpty()) {
                    // Each image path is sent as a separate non-original image message, in list
                    // order.
                    for (String filePath : imageList) {
                        ChattingActivity.invokeSendImage(ChattingActivity.this, filePath);
                    }
                }

                // Scrolls to the newest message after anything sent above.
                messageLoader.scrollToLatest();

                // Live data is a JSON attachment; sendLiveMessage parses it and sends it when it
                // parses.
                if (!TextUtils.isEmpty(liveData)) {
                    sendLiveMessage(liveData);
                }
            }
        }, 300);

        // Attachments handed in are sent 350 ms after launch, 50 ms after the text work above.
        final List<Attachment> attachmentList = intent.getParcelableArrayListExtra("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Each attachment goes through sendAttachment, so special course and
                    // red-packet rules apply to each of them.
                    for (Attachment attachment : attachmentList) {
                        sendAttachment(attachment);
                    }

                    // 发送完消息后，打开消息转发
                    ConversationInfo conversationInfo = getIntent().getParcelableExtra("conversationInfo");
                    // Without a ConversationInfo in the intent one is built from the group (type
                    // 2, with picture and title) or from the contact; with neither, no forward
                    // screen opens.
                    if (conversationInfo == null) {
                        if (isGroupChat && groupInfo != null) {
                            conversationInfo = new ConversationInfo();
                            conversationInfo.setListPic(conversationHelper.getGroupPic(groupInfo, new ArrayList()));
                            conversationInfo.setTitle(conversationHelper.getGroupTitle(groupInfo));
                            conversationInfo.setId(chatId);
                            conversationInfo.setType(2);
                        } else if (!isGroupChat && contactInfo != null) {
                            conversationInfo = conversationHelper.toConversation(contactInfo);
                        }
                    }
                    // After the sends, MessageForwarder opens for this conversation.
                    if (conversationInfo != null) {
                        MessageForwarder forwarder = new MessageForwarder();
                        forwarder.open(ChattingActivity.this, conversationInfo);
                    }
                }
            }, 350);
        }
    }

    public static void invokeOpenFileManager(ChattingActivity activity) {
        activity.openFileManager();
    }
	public static final int REQUEST_CODE_FF44 = 0xff44;
	public static final int REQUEST_CODE_FF46 = 0xff46;
	public static final int REQUEST_CODE_CAPTURE = 0xff49;
	public static final int REQUEST_CODE_FF50 = 0xff50;
	public static final int REQUEST_CODE_RED_PAPER = 0xff42;
	public View contentView;
	public TextView tipView;

	public AttachmentMenu attachmentMenu;
	public GroupMemberProvider atManager;
	public ChatBarController chatBar;

	public int chatMode2 = 0;
	public AlbumProvider albumProvider;

	public int columnWidth = 0;

	/**
	 * Saves the current input and quote as this chat's draft, or clears the stored draft when both
	 * are empty. onStop calls it, and so does onSendText just before the text is sent.
	 */
	private void restoreInputState() {
		String draft = inputMenu.getInputText();
		ChatMsgReply reply = inputMenu.getReplyPreview();
		String serializedReply = reply != null
				? JsonParser.getInstance().toJson(reply)
				: null;

		// For a single chat a non-empty draft adds a placeholder message to an empty conversation,
		// and an empty draft removes a lone placeholder.
		updateEmptyConversation(!TextUtils.isEmpty(draft));

		// Draft and quote both empty means the stored draft is cleared.
		if (TextUtils.isEmpty(draft) && TextUtils.isEmpty(serializedReply)) {
			// In a group where everyone is muted and the user is not the owner, the stored draft
			// is left as it is instead of being cleared.
			if (groupInfo == null || isCurrentUserOwner() || !GroupHelper.isAllMuted(groupInfo.getGroup())) {
				clearSavedMessages();
			}
		} else {
			// Anything non-empty is saved; saveDraft itself skips the write when nothing changed.
			saveDraft(draft, serializedReply);
		}
	}

	public static void refreshRecords(ChattingActivity chatActivity) {
		chatActivity.initChatHelper();
	}

	/**
	 * Detail button: a group chat opens group detail for a result, and a single chat opens the
	 * contact's detail page. ClickUtils.isFastClick drops repeated taps.
	 */
	private void setupDetailButton() {
		detailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ClickUtils.isFastClick(v)) {
					return;
				}
				if (isGroupChat && groupInfo != null) {
					Intent intent = new Intent(ChattingActivity.this, ConversationGroupDetailActivity.class);
					intent.putExtra("imGroupName", groupInfo.getGroupId());
					// Code 65316: a result code of 2 from group detail makes onActivityResult
					// finish this chat.
					startActivityForResult(intent, 65316);
				} else if (contactInfo != null) {
					Intent intent = new Intent(ChattingActivity.this, ConversationPersonDetailActivity.class);
					intent.putExtra("personInfo", contactInfo);
					startActivity(intent);
				}

			}
		});
	}

	public static TextView getAtMeTextView(ChattingActivity chatActivity) {
		return chatActivity.atMeTextView;
	}

	/**
	 * Asks before calling clearChatHistory, which clears the conversation's loaded messages and
	 * refreshes the list.
	 */
	private void showDeleteHistoryDialog() {
		new AlertDialogBuilder(this).setMessage(R.string.history_file_delete_dialog)
				.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearChatHistory(ChattingActivity.this);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Opens the web app viewer through openWebAppViewer.
	 */
	public static void refreshChat(ChattingActivity chatActivity) {
		chatActivity.openWebAppViewer();
	}

	/**
	 * Call-type popup on the title. Both entries end in checkFollowStatus, because the static
	 * startCall does not use its video flag.
	 */
	private void showCallTypePopup() {
		CallTypePopup popup = new CallTypePopup(this);
		popup.setOnCallTypeListener(new CallTypePopup.OnCallTypeListener() {
			@Override
			public void onVoiceCall() {
				startCall(ChattingActivity.this, false);
			}

			@Override
			public void onVideoCall() {
				startCall(ChattingActivity.this, true);
			}
		});
		popup.showAtLocation(titleView, Gravity.BOTTOM, 0, 0);
	}

	public static String getChatName(ChattingActivity chatActivity) {
		return chatActivity.chatName;
	}

	/**
	 * Offers the newest album item as a quick-send preview, once per item and only if it was taken
	 * within the last 10 minutes. The preview appears after 300 ms and is dismissed at 5300 ms.
	 */
	private void showAlbumPreview() {
		if (null == albumProvider) {
			return;
		}
		AlbumItem item = albumProvider.getLatestItem(this);
		if (null == item) {
			return;
		}
		// The last offered time is stored in the "recent_picture" preferences, 0 when never set.
		long lastTime = getLastPictureTime();


		// An item not newer than the stored time has already been offered, or was taken through
		// the camera branch of onActivityResult, which stores the current time.
		if ( item.getTokenTime() <= lastTime) {
			return;
		}

		//图片拍摄时间距今超过10分钟，不作提示
		if (System.currentTimeMillis() - item.getTokenTime() > 600000) {
			return;
		}
		// The item's time is stored before showing, so the same picture is not offered again on
		// the next attempt.
		saveLastPictureTime(item.getTokenTime());

		String path = item.getMediaPath();
		if (StringUtils2.isEmpty(path)) {
			path = item.getMediaPath();
		}
		if (StringUtils2.isEmpty(path)) {
			return;
		}
		// Glide loads the picture into the helper's image view; setImagePath keeps the path for
		// the helper's onSelected callback in loadChatData.
		Glide.with(this).load(path).into(chatHelper.imageView);
		chatHelper.setImagePath(path);

		// The drop-down is placed 12 dp left and 136 dp up from the list's end edge and registered
		// with DialogHelper.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatHelper.showAsDropDown(recordListView, -DensityUtils.dp2px(ChattingActivity.this, 12.0F),
						-DensityUtils.dp2px(ChattingActivity.this, 136.0F), Gravity.END);
				DialogHelper.getInstance().register(chatHelper);
			}
		}, 300);

		// Dismissed 5 s after it appears; a dismiss exception, for example after the activity has
		// gone, is only printed.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					chatHelper.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 5000 + 300);
	}

	public static GroupMemberProvider getAtManager(ChattingActivity chatActivity) {
		return chatActivity.atManager;
	}

	/**
	 * Blocking dialog that cannot be cancelled: settings opens the app details page (code 16529,
	 * which re-requests location), and cancel only shows a toast.
	 */
	private void showLocationPermissionDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle(R.string.request_permission);
		builder.setMessage(R.string.request_permission_location);
		builder.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettingsFrom(ChattingActivity.this);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ToastCompat.toast(ChattingActivity.this, R.string.request_permission_location_failed);
			}
		});
		builder.setCanceledOnTouchOutside(false);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Despite its name, resolves a voice message to a local copy and passes it to saveFileAction,
	 * which uploads it to a chosen cloud disk folder; saveMessageMedia calls it for voice
	 * messages.
	 */
	private void playVoiceMessage(EMMessage message) {
		AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {

			@Override
			protected void onPreExecute() {
				loadingView2.setVisibility(View.VISIBLE);
			}

			@Override
			protected File doInBackground(Void... params) {
				File voiceFile = null;
				EMFileMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
				// A sent message still has its recording locally, so it is copied directly.
				if (message.direct() == EMMessage.Direct.SEND) {
					voiceFile = resolveFile(ChattingActivity.this, new File(voiceBody.getLocalUrl()));
				} else {
					boolean downloadVoice = false;
					// A received message counts as available if it downloaded successfully and the
					// file still exists; a missing file or a failed status leads to a download.
					if (message.status() == EMMessage.Status.SUCCESS) {
						File file = new File(voiceBody.getLocalUrl());
						if (file.exists() && file.isFile()) {
							voiceFile = resolveFile(ChattingActivity.this, new File(voiceBody.getLocalUrl()));
						} else {
							System.err.println("file not exist");
							downloadVoice = true;
						}
					} else if (message.status() == EMMessage.Status.FAIL) {
						downloadVoice = true;
					}
					// downloadAttachment runs in doInBackground, and the file is checked again
					// afterwards; if it is still missing, null is returned.
					if (downloadVoice) {
						EMClient.getInstance().chatManager().downloadAttachment(message);
						File file = new File(voiceBody.getLocalUrl());
						if (file.exists() && file.isFile()) {
							voiceFile = resolveFile(ChattingActivity.this, new File(voiceBody.getLocalUrl()));
						}
					}
				}

				return voiceFile;
			}

			@Override
			protected void onPostExecute(File result) {
				// Null or a non-file result ends in a toast with an empty text.
				loadingView2.setVisibility(View.GONE);
				if (result != null && result.isFile()) {
					saveFileAction(ChattingActivity.this, result);
				} else {
					ToastUtils.show(ChattingActivity.this, "");
				}
			}
		};
		// After onDestroy the pool is shut down, so the task is simply not run.
		if (!executorService.isShutdown()) {
			task.executeOnExecutor(executorService, new Void[] {});
		}

	}

	/**
	 * Requests coarse and fine location together as one combined result, then checks location
	 * services before opening the map picker.
	 */
	private void requestLocationPermission() {
		permissionHelper.requestEachCombined("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
				.subscribe((Consumer<Permission>) result -> {
			if (result.granted) {
				// High accuracy available: the picker opens directly. Location on but not in high
				// accuracy: a toast first, then the picker. Location off: a dialog with settings
				// and cancel listeners.
				if (LocationServiceUtils.isHighAccuracyEnabled(this)) {
					sendLocation();
				} else if (LocationServiceUtils.isLocationEnabled(this)) {
					ToastCompat.toastText(this, "");
					sendLocation();
				} else {
					AlertDialogBuilder builder = new AlertDialogBuilder(this);
					builder.setMessageText("\u8bf7\u5f00\u542f\u4f4d\u7f6e\u4fe1\u606f\u670d\u52a1\uff0c\u5f00\u542f\u540e\u5982\u679c\u4f9d\u7136\u65e0\u6cd5\u5b9a\u4f4d\uff0c\u8bf7\u68c0\u67e5\u4f4d\u7f6e\u4fe1\u606f\u670d\u52a1\u4e3a\u9ad8\u7cbe\u5ea6\u6a21\u5f0f\u540e\u91cd\u8bd5");
					builder.setPositiveButton(android.R.string.ok, new OpenLocationSettingsListener(this));
					builder.setNegativeButton(android.R.string.cancel, new CancelLocationListener(this));
					builder.setCanceledOnTouchOutside(false);
					builder.setCancelable(false);
					builder.show();
				}
			} else if (result.shouldShowRequestPermissionRationale) {
				// Both denial kinds, with or without the rationale flag, lead to the same settings
				// dialog.
				showLocationPermissionDialog();
			} else {
				showLocationPermissionDialog();
			}
		});
	}

	/**
	 * Confirm dialog for deleting one message; the confirm removes it through handleMessageAction
	 * and then refreshes the list.
	 */
	private void showDeleteMessageDialog(EMMessage message) {
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setMessage(R.string.del_chat_message_tip);
		dialogBuilder.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// handleMessageAction calls removeMessageFromConversation, which may add a local
				// tip in a group chat.
				handleMessageAction(ChattingActivity.this, message);
				messageSender.refresh();
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Opens JCameraActivity for code 65313 when the camera permission is granted. The camera gets
	 * type 9 and a duration of 10100 ms.
	 */
	private void requestCameraPermission() {
		permissionHelper.requestEach("android.permission.CAMERA").subscribe((Consumer<Permission>) result -> {
			if (result.granted) {
				JCameraConfig.Builder builder = new JCameraConfig.Builder();
				builder.setType(9).setDuration(10100);

				// During a voice call the camera is opened with button state 257 and a tip text
				// instead of being blocked.
				if (VoiceCallManager.isInCall()) {
					builder.setButtonState(257);
					builder.setTip("正在语音通话，请稍后再试");
				}
				JCameraActivity.startCameraFromActivity(this, builder.build(), REQUEST_CODE_PICK_IMAGE);
			} else {
				ToastUtils.show(this, R.string.public_permission_camera);
			}
		});
	}

	/**
	 * Confirm dialog for recalling a message; favoriteMessage calls revokeMessage, and the list is
	 * refreshed straight away, before the recall completes.
	 */
	private void showRecallDialog(EMMessage message) {
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setMessage(R.string.withdraw_chat_message_tip);
		dialogBuilder.setPositiveButton(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						favoriteMessage(ChattingActivity.this, message);
						messageSender.refresh();
					}
				}).setNegativeButton(R.string.cancel, null).
				show();
	}

	/**
	 * Turns off the group's read-receipt display once the group has more than 200 members and the
	 * display is on (flag 1): "showRead" is set to -1 in the group ext, and on success a command
	 * and a local tip are sent. For example 201 members turns it off, 200 leaves it on.
	 */
	private void disableShowRead() {
		if (GroupHelper.getShowReadFlag(groupInfo.getGroup()) == 1) {
			// The limit is strict: exactly 200 members changes nothing.
			if (groupInfo.getMemberCount() > 200) {
				String groupExtJson = groupInfo.getExtJson();
				JSONObject groupExtObj = null;
				if (!TextUtils.isEmpty(groupExtJson)) {
					try {
						groupExtObj = new JSONObject(groupExtJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A missing or unparsable ext string gives a new empty object, so only "showRead"
				// is written in that case.
				if (groupExtObj == null) {
					groupExtObj = new JSONObject();
				}
				try {
					groupExtObj.put("showRead", -1);
					GroupInfoManager.getInstance(this).updateGroupExt(groupInfo.getGroupId(), groupExtObj, new TaskCallback2() {
						@Override
						public void onPostExecute(Object result) {
							boolean isSuccess = (boolean) result;
							if (isSuccess) {
								// The command tells the other members' clients that read display
								// is now -1.
								EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
								cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
								EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_GROUP_CHAT_SHOW_READ");
								cmdMsg.addBody(cmdBody);
								cmdMsg.setTo(groupInfo.getGroupId());
								cmdMsg.setAttribute("showRead", -1);
								EMClient.getInstance().chatManager().sendMessage(cmdMsg);

								// The local tip takes its sender, receiver, chat type and time
								// from the command message so it sits at the same point in the
								// conversation.
								EMMessage emMessage2 = EMMessage.createSendMessage(EMMessage.Type.TXT);
								EMTextMessageBody textBody = new EMTextMessageBody(" ");
								ChatMessageTip chatMessageTip = new ChatMessageTip();
								chatMessageTip.setMsg("群聊人数超过200，已关闭显示消息已读功能");
								emMessage2.setAttribute("chatMessageTip", JsonParser.getInstance().toJson(chatMessageTip));
								emMessage2.addBody(textBody);
								emMessage2.setFrom(cmdMsg.getFrom());
								emMessage2.setTo(cmdMsg.getTo());
								emMessage2.setChatType(cmdMsg.getChatType());
								emMessage2.setMsgTime(cmdMsg.getMsgTime());
								GroupHelper.saveMessage(emMessage2);
								stopVoicePlayback();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recalls a message: sends a REVOKE_FLAG command, then on success removes the message locally,
	 * reports the command and inserts a tip. A non-owner may recall only their own messages and
	 * only within 24 hours.
	 */
	private void revokeMessage(EMMessage cmdMsg) {
		boolean isOwner = isCurrentUserOwner();
		// 群主撤回他人消息时，附带原消息的发送者和时间
		boolean isBelongToOthers = isOwner && cmdMsg.direct() != EMMessage.Direct.SEND;

		// The time limit applies only to non-owners recalling their own sent messages; an owner
		// has no time limit.
		if (!isOwner && cmdMsg.direct() == EMMessage.Direct.SEND) {
			long time = cmdMsg.getMsgTime();
			long deltaTime = System.currentTimeMillis() - time;
			// 24 * 3600 * 1000 = 86,400,000 ms. A message sent 25 hours ago gives the toast and no
			// command.
			if (deltaTime > 24 * 3600 * 1000) {
				ToastUtils.show(ChattingActivity.this, getString(R.string.can_recall_messages));
				return;
			}
		}

		// The chat type is set only for group chats; single chats keep the message's default type.
		EMMessage emMessage2 = EMMessage.createSendMessage(EMMessage.Type.CMD);
		if (isGroupChat) {
			emMessage2.setChatType(EMMessage.ChatType.GroupChat);
		}

		EMCmdMessageBody cmdBody = new EMCmdMessageBody("REVOKE_FLAG");
		emMessage2.addBody(cmdBody);
		emMessage2.setTo(chatId);
		emMessage2.setAttribute("msgId", cmdMsg.getMsgId());

		// When the owner recalls someone else's message, its sender and time travel with the
		// command.
		if (isBelongToOthers) {
			emMessage2.setAttribute("msgId_from", cmdMsg.getFrom());
			emMessage2.setAttribute("msgId_time", cmdMsg.getMsgTime());
		}
		// The callback fires when the command's send completes, not at once.
		emMessage2.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				// Local removal happens only after the server accepted the command.
				handleMessageAction(ChattingActivity.this, cmdMsg);
				messageSender.refresh();

				reportMessage(ChattingActivity.this, emMessage2);

				ConversationCache.getInstance(ChattingActivity.this).remove(cmdMsg);

				// The owner recalling a member's message gets a fixed tip placed 1 ms after the
				// original message so it sorts right after its position.
				if (isOwner && cmdMsg.direct() != EMMessage.Direct.SEND) {
					ChatTipMessageFactory.insertTipMessage(cmdMsg, "你撤回了一条成员消息", cmdMsg.getMsgTime() + 1);
				} else {
					ChatMessageTip tip = new ChatMessageTip();
					tip.setType(6);
					if (cmdMsg.getType() == EMMessage.Type.TXT) {
						EMTextMessageBody textBody = (EMTextMessageBody) cmdMsg.getBody();
						String message = textBody.getMessage();
						// The tip keeps the original text only for plain text, with no attachment
						// and no expression; for other messages the description is null.
						tip.setDescription(TextUtils.isEmpty(cmdMsg.getStringAttribute("attachment", null))
								&& TextUtils.isEmpty(cmdMsg.getStringAttribute("expression_id", null)) ? message : null);
					}
					tip.setTime(System.currentTimeMillis());
					EMMessage newMessage = ChatTipMessageFactory.createTipMessage(emMessage2, tip);
					// The tip takes the recalled message's time, so it replaces it in place in the
					// timeline.
					newMessage.setMsgTime(cmdMsg.getMsgTime());
					GroupHelper.saveMessage(newMessage);
				}

				// stopVoicePlayback is posted because it touches views from this callback.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						stopVoicePlayback();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {
				// Failures show a toast with an empty text, posted to the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(ChattingActivity.this, "");
					}
				});

			}
		});

		EMClient.getInstance().chatManager().sendMessage(emMessage2);

	}

	/**
	 * Opens the red packet screen with type "1" for a group or "2" for a single chat, plus chat id
	 * and name. Code 0xff42 = 65346 makes onActivityResult send the returned "attachment".
	 */
	public void openRedPaper() {
		Intent intent = new Intent(this, ChatRedPaperActivity.class);
		RedPaperParam attachs = new RedPaperParam();
		attachs.setStype(isGroupChat ? "1" : "2");
		attachs.setSid(chatId);
		attachs.setName(chatName);
		intent.putExtra("attachs", attachs);
		if (isGroupChat) {
			intent.putExtra("emGroupId", chatId);
		} else {
			intent.putExtra("personId", chatId);
		}
		ActivityLauncher.startForResult(this, intent, REQUEST_CODE_RED_PAPER);
	}

	/**
	 * Checks the follow relation before starting a voice call with the contact. Same fid, or
	 * following each other, starts the call; any other relation goes to updateInputState, which
	 * shows the friend dialog.
	 */
	public void checkFollowStatus() {
		Account acc = new Account();
		acc.setUid(contactInfo.getUid());
		new FollowStatusApi().queryFollowStatus(acc, result -> {
			// 获取粉丝状态
			if (result.getStatus() == 1) {
				// Only status 1 is handled; for any other status nothing happens and no message is
				// shown.
				try {
					JSONObject obj = new JSONObject(result.getRawData()).optJSONObject("data");
					boolean isFollower = obj.optBoolean("isFollower");
					boolean isFollowed = obj.optBoolean("isFollowed");

					// A matching fid between the current account and the contact allows the call
					// regardless of follow state.
					if (TextUtils.equals(AccountManager.getInstance().getAccount().getFid(), contactInfo.getFid())) {
						VoiceCallLauncher.start(ChattingActivity.this, chatId);
					} else if (!TextUtils.equals(AccountManager.getInstance().getAccount().getFid(), contactInfo.getFid()) &&
							isFollower && isFollowed) {
						VoiceCallLauncher.start(ChattingActivity.this, chatId);
					} else if (!TextUtils.equals(AccountManager.getInstance().getAccount().getFid(), contactInfo.getFid())) {
						// Reached only when the fids differ and the two do not follow each other
						// both ways.
						updateInputState(isFollower, isFollowed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Despite its name, tests a touch y coordinate during recording: true when y is at least
	 * screen width minus one sixth of it. With a 1080 px width the threshold is 1080 - 180 = 900,
	 * so y 950 keeps the recording and y 400 marks it for cancelling.
	 */
	public boolean isLastVisible(int lastVisibleItemPosition) {
		return lastVisibleItemPosition >= chatMode2 - columnWidth;
	}

	/**
	 * Only clears the input box; messages are untouched.
	 */
	public void clearMessages() {
		inputMenu.clearInput();
	}

	public void openAnnouncement() {
		AnnouncementLauncher.open(this);
	}

	/**
	 * Fetches the group from the server on executorService and saves it. An error code from
	 * Hyphenate is kept for onPostExecute, which closes the chat when the group is gone.
	 */
	public void loadGroupInfo(final String groupId) {
		AsyncTask<String, Void, EMGroup> task = new AsyncTask<String, Void, EMGroup>() {
			private int errorCode;

			@Override
			protected EMGroup doInBackground(String... params) {
				EMGroup emGroup = null;
				try {
					// fetchGroup and saveGroup run off the main thread; on HyphenateException the
					// group stays null and the code is kept.
					emGroup = GroupHelper.fetchGroup(groupId);
					GroupHelper.saveGroup(emGroup);
				} catch (HyphenateException e) {
					e.printStackTrace();
					errorCode = e.getErrorCode();
					emGroup = null;
				}
				return emGroup;
			}

			@Override
			protected void onPostExecute(EMGroup result) {
				// Nothing is touched once the activity is destroyed.
				if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
					return;
				}
				// setupGroup is also called with null; onGroupLoaded returns at once for null.
				setupGroup(result);
				if (result != null) {
					detailButton.setVisibility(View.VISIBLE);
				} else if (errorCode == 605
						|| errorCode == 602
						|| errorCode == 600) {
					// 群组已失效或已不在群内：删除会话并退出
					if (errorCode == 602) {
						// Codes 605, 602 and 600 all delete the conversation and finish; 602 gets
						// its own toast, the others an empty one.
						ToastUtils.show(ChattingActivity.this, "你已不在该群聊");
					} else {
						ToastUtils.show(ChattingActivity.this, "");
					}

					// The conversation is deleted together with its messages (true),
					// ConversationDeletedEvent is posted and the forwarder's entry is removed
					// before finish.
					EMClient.getInstance().chatManager().deleteConversation(groupId, true);

					EventBus.getDefault().post(new ConversationDeletedEvent(groupId));

					MessageForwarder forwarder = new MessageForwarder();
					forwarder.removeConversation(ChattingActivity.this, chatId);
					finish();
				}
			}
		};
		// The task is skipped entirely after onDestroy's shutdown.
		if (!executorService.isShutdown()) {
			task.executeOnExecutor(executorService, new String[] {});
		}
	}
    public static final int REQUEST_SELECT_NOTE = 65361;
    public static final int REQUEST_PICK_VIDEO = 65331;
    public static final int REQUEST_CHAT_SHARE = 65285;
    public static final int REQUEST_RELOAD = 16529;

    public static final int REQUEST_CAMERA = 0xff22;
    public static Executor executor = ThreadPools.getExecutor();
    public AttentionManager attentionManager;
    public StorageHelper storageHelper;
    public TextView courseNameTv;
    public TextView courseClassTv;
    public View headerBar;
    public ViewGroup bottomContainerView;

    public boolean receiverRegistered = false;

    /**
     * Shows the community title when GroupChatInfoStore holds info for this chat and returns true,
     * so refreshTitle stops there. Returns false and changes nothing otherwise.
     */
    public boolean showCommunityChatTitle() {
        final GroupChatInfo groupChatInfo = GroupChatInfoStore.getGroupChatInfo(chatId);
        if (groupChatInfo != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            // 0xFF0099FF is an opaque blue for the circle name.
            subtitleView.setTextColor(0xFF0099FF);
            titleView.setText("[" + getString(R.string.tag_community_chat) + "]");
            subtitleView.setVisibility(View.VISIBLE);
            chatName = groupChatInfo.getCircleName();
            subtitleView.setText(chatName);
            // Tapping either title view opens the circle through updateGroupChatInfo, which calls
            // shareCircle.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateGroupChatInfo(ChattingActivity.this, groupChatInfo);
                }
            });
            subtitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateGroupChatInfo(ChattingActivity.this, groupChatInfo);
                }
            });
            return true;
        } else {
            return false;
        }
    }


    /**
     * Starts a voice recording from the footer. The window is shown at once; recording begins only
     * after storage and microphone permissions are granted.
     */
    @Override
    public void onVoiceStart() {
        // Only a hidden window starts a recording, so a second start while one is showing is
        // ignored.
        if (voiceRecordWindow.getVisibility() == View.GONE) {
            openAnnouncement();
            voiceRecordWindow.setVisibility(View.VISIBLE);


            // The permission result arrives asynchronously, after the window is already visible.
            permissionHelper.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                try {
                                    // Transient focus on the music stream pauses other playback
                                    // for the recording; finishRecording abandons it.
                                    getAudioManager(ChattingActivity.this)
                                            .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                    // Records for chatId with the arguments 1, 8000 and 64 passed
                                    // straight to MediaManager.
                                    getMediaManager(ChattingActivity.this).startRecord(null, ChattingActivity.this.chatId,
                                            ChattingActivity.this.getApplicationContext(), AudioManager.STREAM_MUSIC, 1, 8000, 64);
                                    // The countdown is scheduled only after recording really
                                    // started, so a failed start leaves no stop message queued.
                                    startCountdown();
                                } catch (Exception e) {
                                    // On failure the recording is marked cancelled and finished,
                                    // which calls cancelRecord and hides the window, then a toast
                                    // explains it.
                                    getVoiceRcdWindow(ChattingActivity.this).setCancelRecord(true);
                                    resumePendingAction(ChattingActivity.this);
                                    ToastUtils.show(ChattingActivity.this, "请检查是否开启录音权限!");
                                }
                            } else {
                                ToastUtils.show(ChattingActivity.this, getResources().getString(R.string.public_permission_record_audio));
                            }

                        }
                    });


        }
    }

    /**
     * Sets the header from the current chat. A group shows the community title when there is one,
     * else its name. A single chat shows the contact's display name, or a course layout when
     * course info exists for this chat.
     */
    public void refreshTitle() {
        if (isGroupChat) {
            contentLayout.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            // The community title, when present, replaces the rest of the group header.
            if (showCommunityChatTitle()) {
                return;
            }
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.VISIBLE);
            if (groupInfo == null) {
                chatName = "";
                subtitleView.setText(chatName);
            } else {
                // When isConversationValid accepts groupInfo, the name is the title followed by
                // ")"; otherwise it is the group name.
                if (isConversationValid(groupInfo)) {
                    chatName = "" + groupInfo.getTitle() + ")";
                } else {
                    chatName = groupInfo.getName();
                }
                subtitleView.setText(chatName);
            }
        } else {
            // A single chat without an id leaves the header untouched.
            if (TextUtils.isEmpty(chatId)) {
                return;
            }

            // The display name falls back to chatId when the contact is unknown.
            ChatCourseInfo chatCourseInfo = ChatCourseManager.getInstance(this).getCourseInfo(chatId);
            chatName = chatId;
            ContactPersonInfo contactPersonInfo = findContactPerson(chatId);
            if (contactPersonInfo != null) {
                chatName = contactPersonInfo.getShowName(this);
            }

            // Without course info the plain subtitle shows the name and its click listener is
            // cleared.
            if (chatCourseInfo == null) {
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
                subtitleView.setOnClickListener(null);
                subtitleView.setText(chatName);
            } else {
                // With course info the course container replaces the plain title: name on one
                // line, "from" plus course and class names joined by "-" on the other.
                contentLayout.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                courseNameTv.setText(chatName);
                String tagText = getString(R.string.message_tag_from) + chatCourseInfo.getCoursename() +
                        "-" + chatCourseInfo.getClazzName();
                courseClassTv.setText(tagText);
            }
        }
    }

    /**
     * Stores the chat id under the group or single-chat key, plus the live JSON, in PrefUtils;
     * clearLiveCache removes the same keys.
     */
    public void saveLiveInfo(String liveJson) {
        if (isGroupChatFlag()) {
            PrefUtils.put(this, "sp_live_imgroup_id", chatId);
        } else {
            PrefUtils.put(this, "sp_live_chat_id", chatId);
        }
        PrefUtils.put(this, "sp_live_info", liveJson);
    }

    @Override
    public String getChatInfoText() {
        return messageSender.getChatInfo();
    }

    @Override
    public void hideTipView() {
        emptyTipView.setVisibility(View.GONE);
    }

    /**
     * Lets the user pick chat groups with code 65350. onActivityResult refuses more than 10 (11
     * gives a toast) and otherwise sends them as conversation attachments.
     */
    public void openMyChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(AppConstants.EXTRA_FROM, AppConstants.FROM_CHAT);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65350);
    }


    public void openWebViewerPageB() {
        // null means group data was incomplete, and a toast has already been shown; an empty array
        // is also treated as nothing to send.
        JSONArray memberArray = buildMemberJsonArray();
        if (memberArray == null || memberArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPageBUrl(this));
        params.setUseClientTool(1);
        // The posted body has the form data={"uids":[...],"general":0,"chatid":...}.
        params.setPostData(buildUidsParam(memberArray));

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Code 65320 is one of the pass-through codes, so an "attachmentList" returned by the page
        // is sent to the chat.
        startActivityForResult(intent, 65320);
    }

    /**
     * Points GroupSelectCallback at groupListener and binds it to this activity; the choices
     * arrive in groupListener's callbacks.
     */
    public void subscribeChatEvents() {
        GroupSelectCallback.getInstance().setListener(groupListener);
        GroupSelectCallback.bind(this);
    }


    /**
     * A chat without a stored session counts as not muted.
     */
    @Override
    public boolean isGroupMuted() {
        ChatSession session = ChatSessionStore.getInstance().getSession(chatId);
        if (session == null) return false;
        else return session.isMuted();
    }


    /**
     * Opens the video recorder for code 65320 unless a live stream or a voice call is running, in
     * which case only a tip is shown.
     */
    public void openAttachmentPicker() {
        if (LiveSessionHelper.isLiving()) {
            LiveSessionHelper.showLivingTip(this);
            return;
        }
        if (VoiceCallManager.isInCall()) {
            ToastUtils.show(this, "正在语音通话，请稍后再试");
            return;
        }
        // The result is an "attachmentList", sent on by onActivityResult's pass-through branch.
        VideoLauncher.start(this, "0", "1", chatId, true, 65320);
    }

    /**
     * Album picker for up to 9 items with originals allowed and media type 2; code 65314 sends
     * images one by one and videos together.
     */
    public void openAlbumPicker() {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", new ArrayList());
        intent.putExtra("imgMaxSize", 9);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("chooseMediaType", 2);
        // The empty list starts the picker with nothing preselected.
        startActivityForResult(intent, 65314);
    }

    /**
     * Map picker with code REQUEST_LOCATION (65360), which onActivityResult sends on as an
     * attachment list.
     */
    public void openLocationPicker() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        intent.putExtra("hasPermission", true);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * EventBus subscriber with the default thread mode, so it runs on the posting thread;
     * sendAttachments starts its own task.
     */
    @Subscribe
    public void addLiveAttachment(AddAttachmentEvent addAttachmentEvent) {
        sendAttachments((List) addAttachmentEvent.getAttachments());
    }

    /**
     * Note picker with codes 65363 (a single "note" result) and 65317 (a list stored in
     * MemoryCache under "listSelected").
     */
    public void openNoteSelector() {
        NoteSelector.selectNotes(this, null, 65363, 65317, null, 0, 10);
    }

    /**
     * Full note chooser with code 65361; its "note" result is sent with sendNote.
     */
    public void openNoteSelectorFull() {
        NoteSelector.chooseNote(this, null, 8, null, null, false, false, false, false, false, null, true, 65361);
    }

    public void openWebViewerPageC() {
        JSONArray memberArray = buildMemberJsonArray();
        if (memberArray == null || memberArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPageCUrl(this, 1));
        params.setUseClientTool(1);
        params.setPostData(buildUidsParam(memberArray));

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    /**
     * While recording, every touch is taken here and none reaches the views: moves decide cancel
     * or keep, and up or cancel ends the recording.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When no recording is running, touches are dispatched normally.
        if (inputMenu.isVoiceRecording()) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (voiceRecordWindow.getVisibility() == View.GONE) {
                    return true;
                }
                // Only the y coordinate matters; isLastVisible compares it with the threshold
                // computed in loadChatData.
                int y = (int) ev.getY();
                // Fingers at or below the threshold keep the recording; higher positions mark it
                // for cancelling.
                if (isLastVisible(y)) {
                    voiceRecordWindow.setCancelRecord(false);
                } else {
                    voiceRecordWindow.setCancelRecord(true);
                }

            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // Lifting the finger or a cancelled gesture ends the recording, as a send or a
                // cancel depending on the flag set above.
                finishRecording();
            }
        } else {
            // Only this branch passes the event on; the recording branch returns true below.
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    public void openWebViewerPageD() {
        JSONArray memberArray = buildMemberJsonArray();
        if (memberArray == null || memberArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPageDUrl(this, 1));
        params.setUseClientTool(1);
        params.setPostData(buildUidsParam(memberArray));

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    /**
     * Opens the resource selector for code 65319 when it supplies an intent. The listener is set
     * either way, and the chosen resources arrive through resourceListener.
     */
    public void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        ResourceSelectHub.getInstance().setListener(resourceListener);
    }

    public void openWebViewerPageF() {
        JSONArray memberArray = buildMemberJsonArray();
        if (memberArray == null || memberArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPageFUrl(this, 1));
        params.setUseClientTool(1);
        params.setPostData(buildUidsParam(memberArray));

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    public void openWebViewerPageH() {
        JSONArray memberArray = buildMemberJsonArray();
        if (memberArray == null || memberArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPageHUrl(this, 1));
        params.setUseClientTool(1);
        params.setPostData(buildUidsParam(memberArray));

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    public void openWebViewerPageI() {
        JSONArray memberArray = buildMemberJsonArray();
        if (memberArray == null || memberArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPageIUrl(this, 1));
        params.setUseClientTool(1);
        params.setPostData(buildUidsParam(memberArray));

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    /**
     * Opens topic discussion with every member as a SelPersonInfo entry; code 65321 is a
     * pass-through code, so its attachment list is sent.
     */
    public void openTopicDiscussion() {
        // null, or an empty list, means member data is unavailable and nothing opens.
        ArrayList<ContactPersonInfo> memberList = getGroupMemberList();
        if (memberList == null || memberList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, TopicDiscussionActivity.class);
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_person.addAll(memberList);
        intent.putExtra("selPersonInfo", selPersonInfo);
        startActivityForResult(intent, 65321);
    }

    /**
     * Same as the other web pages, but with code 65318, which is also a pass-through code.
     */
    public void openWebViewerPageJ() {
        JSONArray memberArray = buildMemberJsonArray();
        if (memberArray == null || memberArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPageJUrl(this, 1));
        params.setUseClientTool(1);
        params.setPostData(buildUidsParam(memberArray));

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65318);
    }

    /**
     * Removes every live key written by saveLiveInfo plus the anchor and course info keys.
     */
    public void clearLiveCache() {
        PrefUtils.remove(this, "sp_live_imgroup_id");
        PrefUtils.remove(this, "sp_live_chat_id");
        PrefUtils.remove(this, "sp_live_info");
        PrefUtils.remove(this, "sp_live_anchor_id");
        PrefUtils.remove(this, "sp_live_course_info");
    }

    /**
     * A group's title comes from GroupInfoManager; a single chat's title is the chatName set by
     * refreshTitle.
     */
    public String getChatTitle() {
        if (isGroupChat) {
            return GroupInfoManager.getInstance(this).getGroupName(groupInfo);
        }
        return chatName;
    }

    /**
     * ChatCallback hook: does nothing for an invalid activity, otherwise hides the first loading
     * view and redraws the list.
     */
    @Override
    public void notifyDataSetChanged() {
        if (ActivityUtils.isInvalid(this)) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Time of the last picture offered or taken, from "recent_picture"; 0 before anything is
     * stored, so any picture taken within the last 10 minutes qualifies then.
     */
    public long getLastPictureTime() {
        return getSharedPreferences("recent_picture", MODE_PRIVATE).getLong("last_picture_time", 0L);
    }

    /**
     * Turns each picker result into sends. Camera (65313), group detail (65316), album (65314),
     * note list (65317) and single note (65363) are handled first. Codes 65318, 65320, 65321,
     * 65328, 65360 and 65362 send the returned "attachmentList". Every other code goes through the
     * chain at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The current time is stored as the last picture time before the result is read, so
        // showAlbumPreview does not offer the photo just taken.
        if (requestCode == 65313) {
            // camera result: either taken photos or a recorded video
            saveLastPictureTime(System.currentTimeMillis());
            if (resultCode == -1 && intent != null) {
                JCameraResult cameraResult = (JCameraResult) intent.getParcelableExtra("data");
                if (cameraResult != null) {
                    int optMode = cameraResult.getOptMode();
                    // optMode 1 means photos and 2 means a video; any other mode is ignored.
                    if (optMode == 1) {
                        List<Uri> imageUris = cameraResult.getImageUris();
                        if (imageUris == null || imageUris.isEmpty()) {
                            return;
                        }
                        for (Uri uri : imageUris) {
                            // Each photo URI's scheme-specific part is used as a file path, for
                            // example "file:/x/a.jpg" gives "/x/a.jpg".
                            String imagePath = uri.getSchemeSpecificPart();
                            // The photo is sent from a cache copy, and the original file is handed
                            // to scanMediaFile, which uploads it and broadcasts a media scan.
                            sendFileByPath(copyFileToCache(imagePath));
                            scanMediaFile(new File(imagePath));
                        }
                    } else if (optMode == 2) {
                        // The recorded video goes to AttachmentSender as a URI.
                        sendUriAttachment(cameraResult.getVideoUri());
                    }
                }
            }
        } else if (requestCode == 65316) {
            // Only result code 2 from group detail closes the chat.
            if (resultCode != 1 && resultCode == 2) {
                finish();
            }
        } else {
            // Used as the size of a null list in the limit checks below, so null counts as 0
            // items.
            int defaultSize = 0;
            if (requestCode == 65314) {
                if (resultCode == -1 && intent != null) {
                    // resultCode -1 is Activity.RESULT_OK; the album result is a list of AlbumItem
                    // objects.
                    List selectedItems = (List) intent.getSerializableExtra("selectedBmp");
                    List<AlbumItem> videoItems = new ArrayList<>();
                    // Videos are set aside and sent in one call after the loop; each image is
                    // copied to the cache and sent with its own original flag.
                    for (AlbumItem item : (List<AlbumItem>) selectedItems) {
                        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                            videoItems.add(item);
                            continue;
                        }
                        String imagePath = copyFileToCache(item.getMediaPath());
                        if (!TextUtils.isEmpty(imagePath)) {
                            sendImage(new File(imagePath), item.isUploadOriginal());
                        }
                    }
                    // The videos go to VideoMessageSender only when at least one was chosen.
                    if (!CollectionUtils.isEmpty(new Collection[]{videoItems})) {
                        VideoMessageSender.getInstance((Context) this).sendVideos(this, videoItems);
                    }
                }
            } else if (requestCode == 65317) {
                if (resultCode == -1 && intent != null) {
                    // The list lives in MemoryCache, not in the intent, and is removed right away
                    // so it is not sent twice.
                    ArrayList selectedList = (ArrayList) MemoryCache.getInstance().get("listSelected");
                    MemoryCache.getInstance().remove("listSelected");
                    // More than 10 notes, for example 11, gives a toast and sends nothing.
                    if ((selectedList != null ? selectedList.size() : defaultSize) > 10) {
                        ToastUtils.show(this, "\u9009\u62e9\u7b14\u8bb0\u6570\u6700\u591a\u4e3a10");
                        return;
                    }
                    ArrayList attachmentList = new ArrayList<>();
                    if (selectedList != null && !selectedList.isEmpty()) {
                        for (Parcelable parcelable : (ArrayList<Parcelable>) selectedList) {
                            // A notebook expands into all its attachments; each note becomes one
                            // attachment. Items that are neither are skipped.
                            if (parcelable instanceof NoteBook) {
                                List<Attachment> noteBookAttachments = NoteBookConverter.toAttachments(this, (NoteBook) parcelable);
                                if (noteBookAttachments != null && !noteBookAttachments.isEmpty()) {
                                    attachmentList.addAll(noteBookAttachments);
                                }
                                continue;
                            }
                            // Only Note and NoteInfo items get past this check to the conversion
                            // below.
                            if (!(parcelable instanceof Note) && !(parcelable instanceof NoteInfo)) {
                                continue;
                            }
                            Attachment attachment = ForwardHelper.toAttachment(this, (Note) parcelable, AccountManager.getInstance().getAccount());
                            if (attachment != null) {
                                attachmentList.add(attachment);
                            }
                        }
                    }
                    if (!attachmentList.isEmpty()) {
                        sendAttachments((List) attachmentList);
                    }
                }
            } else if (requestCode == 65363) {
                if (resultCode == -1 && intent != null) {
                    // A single note from the 65363 picker is sent through sendNote.
                    Note note = (Note) intent.getParcelableExtra("note");
                    if (note != null) {
                        sendNote(note);
                    }
                }
            } else if (requestCode != 65318 && requestCode != 65320 && requestCode != 65321 && requestCode != 65328
                    && requestCode != 65360 && requestCode != 65362) {
                // 65337 is the live list screen; the chosen live is joined 100 ms later on the
                // main thread.
                if (requestCode == 65337) {
                    if (resultCode == -1 && intent != null) {
                        final ChatLiveInfo2 liveInfo = (ChatLiveInfo2) intent.getParcelableExtra("chatLiveInfo");
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ChattingActivity.this.joinLive(liveInfo);
                            }
                        }, 100L);
                    }
                } else if (requestCode == 65346) {
                    if (resultCode == -1 && intent != null) {
                        // 65346 (0xff42, also used by the red packet screen) sends the returned
                        // "attachment".
                        sendAttachment((Attachment) intent.getParcelableExtra("attachment"));
                    }
                } else if (requestCode == 65350 && intent != null) {
                    if (resultCode == -1) {
                        ArrayList selectedItems = intent.getParcelableArrayListExtra("selectedItems");
                        // More than 10 chat groups is refused with a toast, the same limit as the
                        // notes branch.
                        if ((selectedItems != null ? selectedItems.size() : defaultSize) > 10) {
                            ToastUtils.show(this, "\u9009\u62e9\u7fa4\u804a\u6570\u6700\u591a\u4e3a10");
                            return;
                        }
                        if (selectedItems != null) {
                            sendConversations(selectedItems);
                        }
                    }
                } else if (requestCode == 65331) {
                    if (resultCode == -1 && intent != null) {
                        // 65331 sends the video URI in the intent data; 65332 sends a URI parsed
                        // from "video_uri".
                        sendUriAttachment(intent.getData());
                    }
                } else if (requestCode == 65332) {
                    if (resultCode == -1 && intent != null) {
                        sendUriAttachment(Uri.parse(intent.getStringExtra("video_uri")));
                    }
                } else if (requestCode == 65353) {
                    if (resultCode == -1 && intent != null) {
                        // 65353 from openFileManager: the chosen file items become attachments; an
                        // empty result gives a toast.
                        ArrayList fileItems = intent.getParcelableArrayListExtra("data");
                        if (fileItems != null && !fileItems.isEmpty()) {
                            sendAttachments(FileAttachments.fromFileItems(fileItems));
                        } else {
                            ToastUtils.show(this, "\u9009\u62e9\u6587\u4ef6\u5931\u8d25!");
                        }
                    }
                } else if (requestCode == 65361) {
                    if (resultCode == -1 && intent != null) {
                        Note note = (Note) intent.getParcelableExtra("note");
                        if (note != null) {
                            sendNote(note);
                        }
                    }
                } else if (requestCode == 65364) {
                    if (resultCode == -1) {
                        // 65364 is the code passed to exportChat; a successful result leaves batch
                        // mode.
                        setVoiceMode(false);
                    }
                } else if (requestCode == 65284) {
                    // 65284 refreshes this chat's stored settings whatever the result code.
                    ChatSettingsHelper.update(this, chatId);
                } else if (requestCode == 10500) {
                    // 10500 opens the map picker when the permission is granted; partly granted
                    // shows a toast first; otherwise only a toast.
                    if (LocationPermissions.isGranted(this)) {
                        openLocationPicker();
                    } else if (LocationPermissions.isPartlyGranted(this)) {
                        ToastHelper.show(this, "");
                        openLocationPicker();
                    } else {
                        ToastHelper.show(this, "");
                    }
                } else if (requestCode == 16529) {
                    // 16529 returns from the app settings page opened by openAppSettings; location
                    // is requested again.
                    handleReloadResult();
                } else if (requestCode == 10501) {
                    // 10501 opens the picker only if the permission was granted in settings.
                    if (LocationPermissions.isGrantedAfterSettings(this)) {
                        openLocationPicker();
                    } else {
                        ToastHelper.showRes(this, R.string.public_permission_get_location_failed);
                    }
                }
            } else if (resultCode == -1 && intent != null) {
                // Pass-through codes: any "attachmentList" returned with RESULT_OK is sent one
                // attachment at a time.
                sendAttachments((List) intent.getParcelableArrayListExtra("attachmentList"));
            }
        }
    }
	/**
	 * 65315, 65317 and 65319 as named constants; 65317 is the note list branch, and 65319 is
	 * matched by no branch, so its results are ignored.
	 */
	public static final int REQUEST_CODE_MEDIA_PAUSE = 65315;
	public static final int REQUEST_CODE_MEDIA_SEEK = 65317;
	public static final int REQUEST_CODE_MEDIA_MUTE = 65319;
	/**
	 * GroupInfoManager used for conversation load and save, message formatting and the ext update.
	 */
	public GroupInfoManager chatGroupInfo;
	public VoiceRcdWindow voiceRcdWindow;
	public View contentView2;

	/**
	 * Back has three stages: leave batch mode; show the upload tip while an upload task is
	 * running; otherwise go back. MODE_BACK_TO_MAIN starts the main tab in place of the default
	 * Back.
	 */
	@Override
	public void onBackPressed() {
		// In batch mode Back only turns the mode off and the screen stays.
		if (this.editMode) {
			// Leave edit mode first
			setVoiceMode(false);
		} else if ((Boolean) PrefUtils.get(this, "UPLOADTASKSTATE", false) == true) {
			// The "UPLOADTASKSTATE" preference decides this; while it is true Back shows the tip
			// instead of leaving.
			UploadTaskHelper.showTip(this, titleView);
		} else {
			// Starting the main tab does not finish this activity.
			if (chatMode == AppConstants.MODE_BACK_TO_MAIN) {
				startActivity(new Intent(this, MainTabActivity.class));
			} else {
				super.onBackPressed();
			}
		}
	}

	@Subscribe
	public void onChatInputTextViewChangedEvent(
			ChatInputTextChangedEvent textEvent) {
		messageSender.refresh();
	}

	/**
	 * Keeps a single chat screen: when a ChattingOpenedEvent names another activity, this one
	 * finishes.
	 */
	@Subscribe
	public void onChattingActivityOpened(ChattingOpenedEvent openedEvent) {
		if (ImageLoader2.isDestroyed(this)) {
			return;
		}
		// Its own event is ignored, so a newly opened chat does not close itself.
		if (openedEvent.getActivity() == this) {
			return;
		}
		finish();
	}

	/**
	 * Click dispatch for the views registered with this listener: mention banner, empty tip, and
	 * the batch forward and delete buttons.
	 */
	@Override
	public void onClick(View view) {
		if (view == sendButton) {
			onBackPressed();
		} else if (view == atMeTextView) {
			removeLastAtMe();
		} else if (view == emptyTipView) {
			emptyTipView.setVisibility(View.GONE);
			loadMessages(null);
		} else if (view == forwardButton) {
			showOptionsMenu();
		} else if (view == deleteButton) {
			removeForwardedMessages();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets up the screen. The order matters: the sender and loader are built on the shared
	 * messageList before the adapter; views are looked up before the footer fragment is added; and
	 * loadChatData runs only once the adapter, list and detail button exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);
		// AttachmentCache follows the lifecycle: paused and resumed with the screen and released
		// in onDestroy.
		this.attachmentCache = AttachmentCache.getInstance(this);
		this.groupHelper = GroupHelper.getInstance(getApplicationContext());
		// MessageSender and ChatAdapter receive the same messageList instance, so the sender's
		// changes show in the adapter.
		this.messageSender = new MessageSender(this, messageList);
		this.messageLoader = new ChatMessageLoader(messageSender);
		this.conversationHelper = new ConversationHelper(this);
		// The sender reports back to this activity both as listener and as callback.
		this.messageSender.setListener(this);
		this.messageSender.setCallback(this);
		this.chatGroupInfo = GroupInfoManager.getInstance(this);
		this.chatHelper2 = AttentionManager.getInstance(this);
		this.sharedPreferences = getSharedPreferences("chat_info", 0);
		this.atManager = new GroupMemberProvider(this);
		this.chatBar = ChatBarManager.getInstance(this);
		// KeyboardManager reports keyboard show events here; onDestroy removes the listener again.
		KeyboardManager.getInstance().setListener(this);

		// Register to receive events
		EventBus.getDefault().register(this);
		// EventBus registration comes before the first event that could be posted by
		// loadChatData's background task.
		injectViews();

		// observeFileResult must run after the fragment exists, because it registers on it.
		this.inputMenu = new ChatFooterFragment();
		observeFileResult();
		// commitAllowingStateLoss adds the footer even if the state was already saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_footer, inputMenu).commitAllowingStateLoss();
		this.chatAdapter = new ChatAdapter(this, messageList);
		this.chatAdapter.setActivity(this);
		this.recordListView.setAdapter(chatAdapter);
		messageSender.setListView(recordListView);
		// Loads the chat target, conversation, unread state and history; see loadChatData.
		loadChatData();

		recordListView.setOnScrollListener(this);
		setupDetailButton();

		UnreadNotifier.getInstance(this).setListener(this);
		inputMenu.setListener(this);
		inputMenu.setMemberProvider(atManager);
		// audio and sensor services are looked up after loadChatData; isWiredHeadsetOn and
		// onSensorChanged check for null.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		ConversationCache.getInstance(this).init();
		permissionHelper = new RxPermissions(this);
		// Paired with unregisterReceiver in onDestroy.
		registerNoisyReceiver();
		// The wake lock is static and created only when null, so instances share one lock;
		// PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off when the sensor reports something
		// near.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "elnoren:playMessageVoice");
		}
	}

	/**
	 * Tears down in a fixed order: caches, EventBus, the pool, listeners, the conversation state,
	 * then the receiver and the wake lock.
	 */
	@Override
	public void onDestroy() {
		PhotoDirectory.getInstance().clear();
		attachmentCache.release();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		atManager.clear();
		// shutdownNow interrupts running tasks and makes every later isShutdown check true, so
		// late submissions are skipped.
		executorService.shutdownNow();
		MessageCache.getInstance().clear();

		// Remove listeners
		UnreadNotifier.getInstance(this).removeListener(this);
		ChatSyncManager.getInstance().stop();
		// With a pending sender the conversation is cleared and reloaded with the 20 newest
		// messages from the database.
		if (conversation != null) {
			if (messageSender.isPending()) {
				conversation.clear();
				int loadCount = 20;
				conversation.loadMoreMsgFromDB(null, loadCount);
			}
			conversation.markAllMessagesAsRead();// Mark all messages read and save the conversation state.
			// pendingCount, reset in loadChatData, is saved with the conversation.
			chatGroupInfo.saveConversation(conversation, pendingCount);
		}
		KeyboardManager.getInstance().reset();

		KeyboardManager.getInstance().setListener(null);

		unregisterReceiver(noisyReceiver);
		// The wake lock is released if held and then set to null, so the next onCreate creates a
		// fresh one.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}

	/* Easemob on error */
	@Override
	public void onError(int errorCode, String title) {
		// Hyphenate error callback. Code 21 only sets this activity as the group helper's
		// callback.
		if (errorCode == 21) {
			// The 602 branch is posted because it finishes the activity and shows a toast from the
			// SDK's callback thread.
			groupHelper.setCallback(this);
		} else if (errorCode == 602) {
			// The current user is no longer a member of this group
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					GroupHelper.removeGroupChat(ChattingActivity.this, chatId);
					ToastUtils.show(ChattingActivity.this, "您已不在该群组");
					MessageForwarder mf = new MessageForwarder();
					mf.forwardToChat(ChattingActivity.this, chatId);
					finish();
				}
			});
		}
	}

	// When the soft keyboard shows, the list is moved to the bottom.
	@Override
	public void onKeyboardShow() {
		// Once the keyboard is shown, the footer's stopUploadAndReset runs 50 ms later.
		if (inputMenu != null) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					inputMenu.stopUploadAndReset();
				}
			}, 50);
		}

		// With a pending sender and more than 1500 ms since lastActiveTime, the list scrolls to
		// the bottom without auto scroll. lastActiveTime is set only when the activity is built.
		if (messageSender.isPending()) {
			if (System.currentTimeMillis() - lastActiveTime > 1500) {
				messageSender.setAutoScroll(false);
				messageSender.scrollToBottom();
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Starts the new intent as a fresh chat and finishes this instance, so its state is built
		// by onCreate rather than mixed into this one.
		super.onNewIntent(intent);
		startActivity(intent);
		finish();
	}

	/**
	 * Leaves the chat: the group binding is redone, the conversation marked read, and every
	 * registration made in onResume undone.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Unbinding and then binding again for group chats leaves only group chats bound after a
		// pause.
		groupHelper.unbindChat(chatId);
		if (isGroupChat) {
			groupHelper.bindChat(chatId);
		}
		// Messages received while the screen was visible are marked read before the listener is
		// removed.
		markConversationRead();
		recordListView.setOnPause(true);
		inputMenu.hideKeyboard();
		// The album provider is released and set to null; showAlbumPreview returns early until
		// onResume creates a new one.
		albumProvider.release();
		albumProvider = null;
		attachmentCache.pause();
		sensorManager.unregisterListener(this);
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		SessionTracker.getInstance(this).setCurrentChat(null);
		openAnnouncement();
		// The audio mode is put back to normal unless a voice call needs it, undoing any earpiece
		// routing set by onSensorChanged.
		if (audioManager != null && !VoiceCallManager.isInCall() && audioManager.getMode() != AudioManager.MODE_NORMAL) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * Puts a recalled text back into the input. Events for other screens are ignored, and so are
	 * events while hasMore (the muted flag) is true.
	 */
	@Subscribe
	public void onReEditText(ReEditTextEvent event) {
		// hasMore is the flag set by showChatPageDelayed, true while the user is muted.
		if (event.getTarget() != this || hasMore) {
			return;
		}
		inputMenu.setInputMode(0);
		inputMenu.appendText(event.getText());
	}

	/**
	 * what 14720 carries a JSON list of cloud files under "value". More than 10 gives a toast;
	 * otherwise the files are sent. Always returns true.
	 */
	@Override
	public boolean onReceiveMessage(int what, Bundle extras) {
		if (what == 14720 && extras != null) {
			String json = extras.getString("value");
			ArrayList<CloudDiskFile1> list = CloudDiskUtils.parseFiles(json, AccountManager.getInstance().getAccount());
			// A null list counts as 0; 11 files are refused.
			if ((list == null ? 0 : list.size()) > 10) {
				ToastUtils.show(ChattingActivity.this, "选择电脑文件数最多为10");
				return true;
			}
			if (list != null) {
				sendCloudDiskFiles(list);
			}
		}
		return true;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Comes back to the chat: unpauses the list after the current frame, refreshes state on every
	 * resume but the first, and registers the listener, sensor and current-chat marker.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// setOnPause(false) is posted so it runs after this callback returns.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				recordListView.setOnPause(false);
			}
		});

		// The first resume comes right after onCreate, which already loaded everything.
		if (firstResume) {
			firstResume = false;
		} else {
			stopVoicePlayback();
			markConversationRead();
			if (isGroupChat) {
				setupGroup(GroupHelper.getGroup(chatId));
			}
			refreshTitle();
		}

		// A new provider each time, paired with the release in onPause.
		albumProvider = new AlbumProvider(getApplicationContext());
		attachmentCache.resume();
		
		// The proximity listener drives onSensorChanged; onPause unregisters it.
		sensorManager.registerListener(ChattingActivity.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		
		// Register the message listener
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
		// Update the current conversation context
		SessionTracker.getInstance(this).setCurrentChat(chatId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only in locate mode, and only 1500 ms after lastActiveTime: once fewer than 5 items are left
	 * below the visible ones, the sender is told and normal transcript scrolling returns.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (chatMode != AppConstants.MODE_LOCATE) {
			return;
		}
		if (System.currentTimeMillis() - lastActiveTime > 1500) {
			// For example 100 items, first visible 90, 8 visible: 100 - 90 - 8 = 2, fewer than 5.
			if (totalItemCount - firstVisibleItem - visibleItemCount < 5) {
				messageSender.onNearBottom();
				// loadChatData disabled transcript mode for locate mode; it is switched back on
				// here once the user nears the bottom.
				if(recordListView.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_DISABLED) {
					recordListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				}
			}
		}
	}

	/**
	 * Any scroll state change dismisses the message popup.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Switches voice playback between speaker and earpiece with the proximity sensor. Nothing
	 * changes with headphones or a Bluetooth headset, or during a call.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (proximitySensor == null || audioManager == null) {
			return;
		}
		if (isWiredHeadsetOn() || isBluetoothHeadsetConnected()) {
			return;
		}
		// Skip while a voice call is active.
		if (VoiceCallManager.isInCall()) {
			return;
		}
		// values[0] is the distance reported by the sensor.
		float distance = event.values[0];
		// A reading equal to the maximum range counts as far: the wake lock is released and
		// playback goes to the speaker, only if the mode is not already normal.
		if (distance == proximitySensor.getMaximumRange()) {
			if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
			}
		} else if (ProximityUtils.isEnabled()) {
			// Near and enabled: the screen is turned off through the wake lock, the mode becomes
			// communication, and the voice call stream is set to full volume on the earpiece.
			if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
				if (wakeLock != null && !wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setSpeakerphoneOn(false);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			}
		}
	}

	/**
	 * Applies a mute change for this chat through showChatPageDelayed 500 ms later.
	 */
	@Subscribe
	public void onSilentTalk(SilentTalkEvent talkEvent) {
		if (chatId.equals(talkEvent.getChatId())) {
			scrollToBottomDelayed(talkEvent.isMuted());
		}
	}

	/**
	 * Saves the draft when the screen leaves view and lets the screen turn off again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		restoreInputState();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * EMCallBack success: reloads conversations and groups, reopens this chat's conversation (true
	 * creates it when absent), rebuilds the cache and gives the conversation to the sender on the
	 * main thread.
	 */
	@Override
	public void onSuccess() {
		try {
			EMClient.getInstance().chatManager().loadAllConversations();
			EMClient.getInstance().groupManager().loadAllGroups();
			conversation = EMClient.getInstance().chatManager().getConversation(
					chatId, isGroupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
			conversationCache = new EmConversationCache(conversation);
			// The sender is updated from a posted runnable, because this callback does not arrive
			// on the main thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					messageSender.setConversation(conversation);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A touch that reaches the activity closes an open image preview popup; the event is still
	 * passed to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!chatHelper.isShowing()) {
		} else {
			try {
				chatHelper.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onTouchEvent(event);
	}

	@Subscribe
	public void onUpdateGroupChat(GroupChatUpdateEvent groupEvent) {
		showCommunityChatTitle();
	}

	@Subscribe
	public void onUpdatePersonInfo(PersonInfoUpdateEvent personEvent) {
		if (chatAdapter != null) {
			chatAdapter.updateContact(personEvent.getContact());
		}
	}

	@Subscribe
	public void onVoiceCallAgain(VoiceCallEvent voiceEvent) {
		checkFollowStatus();
	}

	/**
	 * Opens a live only when the event names this activity.
	 */
	@Subscribe
	public void openLive(LiveMessageEvent liveEvent) {
		if (liveEvent.getTarget() != this) {
			return;
		}
		openLiveRoom(liveEvent.getChatId(), liveEvent.getLiveInfo().getSubTitle());
	}

	/**
	 * Runs on the main thread; the source is group or private according to the chat type.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void openRedPacket(RedPacketEvent packetEvent) {
		if (packetEvent.getTarget() != this) {
			return;
		}
		RedPacketUtils.openPacket(this, packetEvent.getPacketId(), isGroupChat ? AppConstants.SOURCE_GROUP_CHAT : AppConstants.SOURCE_PRIVATE_CHAT);
	}

	public String getMemberBanText() {
        return getString(R.string.message_member_ban);
	}

	@Subscribe
	public void playNextVoice(PlayNextVoiceEvent voiceEvent) {
		messageSender.playVoice(voiceEvent.getVoice());
	}

	/**
	 * Returns {"general":0,"chatid":...} as text, or "" if building fails.
	 */
	public String buildChatInfoJson() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("general", 0);
			jsonObject.put("chatid", chatId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Main-thread subscriber; a refresh for this chat dismisses the popup and refreshes the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshChatList(ChatListRefreshEvent refreshEvent) {
		if (TextUtils.equals(refreshEvent.getChatId(), this.chatId)) {
			stopVoicePlayback();
		}
	}

	/**
	 * Loads everything for the chat from the intent: mode, target, contact, conversation, mentions
	 * or unread count, history, avatar and extras. onCreate calls it once the views, adapter and
	 * sender exist.
	 */
	public void loadChatData() {
		// The count saved in onDestroy starts at zero for each load.
		pendingCount = 0;
		KeyboardManager.getInstance().reset();
		detailButton.setVisibility(View.GONE);
		// The mode decides transcript scrolling, whether intent extras are applied, and how
		// history is loaded.
		chatMode = getIntent().getIntExtra(AppConstants.EXTRA_CHAT_MODE, 0);
		// Locate mode turns off automatic scrolling to the bottom; onScroll turns it back on near
		// the end.
		if (chatMode == AppConstants.MODE_LOCATE) {
			recordListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		}
		messageSender.setChatMode(chatMode);
		// initChatTarget must run first, because it decides isGroupChat, which loadContactPerson
		// and the conversation type depend on.
		initChatTarget();

		// false means the activity is already finishing for lack of a contact id.
		if (!loadContactPerson()) {
			return;
		}
		// The conversation is created when absent; any failure closes the screen with a toast.
		try {
			conversation = EMClient.getInstance().chatManager().getConversation(
					chatId, isGroupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
			conversationCache = new EmConversationCache(conversation);
		} catch (Exception e) {
			ToastUtils.show(this, "账号异常,无法收发消息");
			e.printStackTrace();
			finish();
			return;
		}
		messageSender.setConversation(conversation);
		// Outside locate mode the group binding is removed, mentions are loaded for groups, and
		// the unread banner is used only when there are no mentions.
		if (chatMode != AppConstants.MODE_LOCATE) {
			groupHelper.unbindChat(chatId);
			if (isGroupChat) {
				refreshAtMeList();
			}
			if (atMeList == null || atMeList.isEmpty()) {
				loadUnreadMessageCount();
			}
		} else {
			// In locate mode selection is blocked for 2.5 s while the list settles.
			recordListView.setDisableSelection(true);
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					recordListView.setDisableSelection(false);
				}
			}, 2500);
		}

		// Conversation info and history load on executorService; ChatLoadedEvent is posted from
		// that worker thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			public Boolean doInBackground(Void... params) {
				chatGroupInfo.loadConversation(conversation);
				EventBus.getDefault().post(new ChatLoadedEvent());
				return loadHistoryMessagesFrom(ChattingActivity.this);
			}

			@Override
			public void onPostExecute(Boolean hasUnread) {
				// true from the history load (an earlier page was loaded) triggers a refresh on
				// the main thread.
				if (hasUnread) {
					messageSender.refresh();
				}
			}
		}.executeOnExecutor(executorService);

        chatAdapter.setAvatar(AccountManager.getInstance().getAccount().getPic());
		// Status 2 enables load-more for single chats, the same status that marks the contact
		// online.
		if (contactInfo != null && contactInfo.getStatus() == 2) {
			messageSender.setLoadMoreEnabled(true);
		}
		// A non-empty adapter means real messages exist, so any placeholder message is removed.
		if (!chatAdapter.isEmpty()) {
			updateEmptyConversation(false);
		}

		// chatMode2 holds the screen width and columnWidth one sixth of it, used by isLastVisible;
		// a 1080 px width gives 180.
		this.chatMode2 = DensityUtils.getScreenWidth(this);
		this.columnWidth = chatMode2 / 6;
		// MediaManager reports levels through voiceLevelHandler.
		mediaManager = new MediaManager(voiceLevelHandler);

		chatHelper.setCallback(new ChatHelper.Callback() {
			@Override
			public void onSelected(String fileName) {
				// The picked preview's path is copied into the image cache by getChatTitle, then
				// sent as a non-original image.
				fileName = getChatTitle(ChattingActivity.this, fileName);
				sendFileByPathAction(ChattingActivity.this, fileName);
			}
		});

		detailButton.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, R.drawable.toolbar_menu, 0);
		// Intent extras are applied only outside locate mode.
		if (chatMode != AppConstants.MODE_LOCATE) {
			processIntentExtras();
		}
		// checkLiveList needs chatId, so it runs after the target is known.
		checkLiveList();
        ChatGroupCache.getInstance(this).setCurrentChat(chatId);
	}

	/**
	 * Calls only in a single chat and only for the event naming this screen.
	 */
	@Subscribe
	public void startCall(StartCallEvent callEvent) {
		if (callEvent.getTarget() != this || isGroupChat) {
			return;
		}
		checkFollowStatus();
	}

	/**
	 * Registers on the footer's image LiveData: a result of -5 shows the second loading view; any
	 * other result hides it and sends the file as an original image when it exists.
	 */
	public void observeFileResult() {
		inputMenu.setImageObserver(new Observer<TData<File>>() {
			@Override
			public void onChanged(@Nullable TData<File> data) {
				if (data.getResult() == -5) {
					loadingView2.setVisibility(View.VISIBLE);
				} else {
					loadingView2.setVisibility(View.GONE);
					File file = data.getData();
					if (file != null && file.isFile()) {
						sendImage(file, true);
					}
				}
			}
		});
	}

	// Shows a tip bar when the group has live streams in progress.
	public void checkLiveList() {
		// Shows the live tip bar when the group has running lives. It is hidden first, so single
		// chats and dismissed chats never show it.
		attachmentMenu.container.setVisibility(View.GONE);
		String currentChatId = chatId;
		if (!isGroupChat) {
			return;
		}
		// hiddenLiveChats is static, so a bar closed once stays closed for that chat in this
		// process.
		if (ChatWindowRegistry.hiddenLiveChats.contains(currentChatId)) {
			return;
		}
		// The list loads asynchronously; the result is ignored once the activity is destroyed.
		attachmentCache.loadLiveList(currentChatId, new TaskCallback2() {
			@Override
			public void onPostExecute(Object result) {
				if (result != null && !ImageLoader2.isDestroyed(ChattingActivity.this)) {
					final ChatLiveList liveList = (ChatLiveList) result;
					// Only a non-empty list shows the bar.
					if (liveList != null && liveList.getLiveList() != null && !liveList.getLiveList().isEmpty()) {
						attachmentMenu.container.setVisibility(View.VISIBLE);
						// The count goes into the tip, for example 3 running lives give
						// "有3个直播正在进行，点击查看".
						String tip = String.format("有%d个直播正在进行，点击查看",
								Integer.valueOf(liveList.getLiveList().size()));
						attachmentMenu.textView.setText(tip);
						attachmentMenu.container.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// A single live is joined directly; several open the list screen
								// with code 65337.
								if (liveList.getLiveList().size() == 1) {
									joinLive((ChatLiveInfo2) liveList.getLiveList().get(0));
								} else {
									Intent intent = new Intent(ChattingActivity.this, ChatLiveListActivity.class);
									intent.putExtra("chatLiveList", liveList);
									intent.putExtra("title", getTitleText(ChattingActivity.this));
									ActivityLauncher.startForResult(ChattingActivity.this, intent, 65337);
								}
								attachmentMenu.container.setVisibility(View.GONE);
							}
						});
						attachmentMenu.closeView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								attachmentMenu.container.setVisibility(View.GONE);
								// Closing adds the chat to the static set, so checkLiveList skips
								// it from then on.
								ChatWindowRegistry.hiddenLiveChats.add(chatId);
							}
						});
						// The bar hides on its own after 10 seconds.
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								attachmentMenu.container.setVisibility(View.GONE);
							}
						}, 10000);
					}
				}
			}
		});
	}

	/**
	 * Static wake lock shared by all instances; created in onCreate when null and released and
	 * cleared in onDestroy.
	 */
	public static PowerManager.WakeLock wakeLock;
	public AttachmentCache attachmentCache;

	/**
	 * Despite its name, this is the muted flag: showChatPageDelayed sets it through
	 * setSendingFlag. While true, sendMessageWithAttachment refuses every send.
	 */
	public boolean hasMore = false;
	/**
	 * Set once when the activity is built; onKeyboardShow and onScroll act only more than 1500 ms
	 * after it.
	 */
	public long lastActiveTime = System.currentTimeMillis();

	/**
	 * Reset to 0 in loadChatData and saved with the conversation in onDestroy.
	 */
	public int pendingCount = 0;
    /**
     * 0xff30 = 65328, a pass-through code; 0xff29 = 65321, the topic discussion code.
     */
    public static final int REQUEST_CODE_MEDIA_EXTRA = 0xff30;

    public static final int REQUEST_CODE_MEDIA_SHUFFLE = 0xff29;

    /**
     * Sets the muted flag and returns the same value.
     */
    public static boolean setSendingFlag(ChattingActivity activity, boolean hasMore) {
        activity.hasMore = hasMore;
        return hasMore;
    }

    public static void sendAttachmentList(ChattingActivity activity, ArrayList attachList) {
        activity.sendTopicAttachments(attachList);
    }

    public static void sendResourceListAction(ChattingActivity chattingActivity, List resource) {
        chattingActivity.sendResourceList(resource);
    }

    public static void forwardAttachment(ChattingActivity activity, EMMessage message, Attachment attachment) {
        activity.forwardAttachment2(message, attachment);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChatList(ChatListEvent event) {
        chatAdapter.notifyDataSetChanged();
    }

    public boolean isGroupChat() {
        return isGroupChat;
    }

    public <T extends View> T view(int id) {
        return ViewFinder.find(this, id);
    }

    /**
     * False without groupInfo, which always holds in single chats; otherwise compares the owner
     * uid with the current account's uid.
     */
    public boolean isCurrentUserOwner() {
        if (groupInfo == null) {
            return false;
        }
        String userId = AccountManager.getInstance().getAccount().getUid();
        return groupInfo.getOwnerUid().equals(userId);
    }

    public static void sendAttachmentMessage(ChattingActivity activity, EMMessage message, Attachment attachment) {
        activity.sendMessageWithAttachment(message, attachment);
    }

    /**
     * 请求阅读存储卡权限
     */
    public void checkStoragePermission() {
        // Reading storage is required for the album preview; when it is denied only a toast is
        // shown.
        permissionHelper.requestEach("android.permission.READ_EXTERNAL_STORAGE")
                .subscribe((Consumer<Permission>) result -> {
                    if (result.granted) {
                        showAlbumPreview();
                    } else {
                        ToastUtils.show(this, R.string.public_permission_external_storage_failed);
                    }
                });
    }

    /**
     * Despite its name, dismisses the message popup if the list shows one and refreshes the list;
     * nothing happens once the activity is destroyed.
     */
    public void stopVoicePlayback() {
        if (ImageLoader2.isDestroyed(this)) {
            return;
        }
        // The dismiss is posted so it also works when this is reached from a background callback.
        if (recordListView.isShowingPopup()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPopupWindow(ChattingActivity.this) != null && getPopupWindow(ChattingActivity.this).isShowing()) {
                        getPopupWindow(ChattingActivity.this).dismiss();
                    }
                }
            });
        }
        messageSender.refresh();
    }

    /**
     * Uses the older android.text.ClipboardManager API, which stores plain text only.
     */
    private void copyToClipboard(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);
    }

    /**
     * 发送图片操作
     */
    private void sendFileByPath(String filePath) {
        // Empty paths are ignored; other paths are sent as non-original images.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        sendImage(file, false);
    }

    public static void sendMessageWithExtras(ChattingActivity chattingActivity, String sendId, String message, boolean isGroupChat, int chatMode2) {
        chattingActivity.openValidateFriend(sendId, message, isGroupChat, chatMode2);
    }

    /**
     * Exports this chat's history as an attachment through AttachmentSender with 9 and code 65364;
     * the second loading view shows until the callback.
     */
    private void exportChatAction(final boolean isFlash) {
        String title;
        if (isGroupChat) {
            title = "群聊的聊天记录";
        } else {
            String userName = AccountManager.getInstance().getAccount().getName();
            title = chatName + "和" + userName + "的聊天记录";
        }

        loadingView2.setVisibility(View.VISIBLE);
        // A 65364 result with RESULT_OK leaves batch mode in onActivityResult.
        AttachmentSender.getInstance().exportChat(this, isFlash, conversation, title, 9, 65364,
                new AttachmentSender.SendCallback() {
                    @Override
                    public void onSendComplete(List<Attachment> list) {
                        if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
                            return;
                        }
                        loadingView2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSendError(String error) {
                        if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
                            return;
                        }
                        loadingView2.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(error)) {
                            error = "操作失败";
                        }
                        ToastUtils.show(ChattingActivity.this, error);
                    }
                });
    }

    /**
     * Single chats only: keeps a placeholder message in the conversation while a draft exists, and
     * removes a lone placeholder when the draft is gone.
     */
    private void updateEmptyConversation(boolean create) {
        if (isGroupChat) {
            return;
        }
        // add empty message
        if (create) {
            // The placeholder is added only to a conversation with no messages, addressed from the
            // current account to chatId.
            if (conversation.getAllMsgCount() <= 0) {
                EMMessage emptyMessage = MessageFactory.createEmptyMessage();
                emptyMessage.setMsgTime(System.currentTimeMillis());
                emptyMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
                emptyMessage.setTo(chatId);
                GroupHelper.addEmptyMessage(emptyMessage);
            }
        } else {
            // The placeholder is removed only if it is the one remaining message;
            // GroupHelper.removeEmptyChat then removes the empty chat.
            if (conversation.getAllMsgCount() == 1 && MessageFactory.isEmptyMessage(conversation.getLastMessage())) {
                conversation.removeMessage(conversation.getLastMessage().getMsgId());
                GroupHelper.removeEmptyChat(this, chatId);
            }
        }
    }

    /**
     * 转发语音消息
     */
    private void forwardVoiceMessage(EMMessage message) {
        // Forwards a voice message: resolves a local copy, uploads it as a voice attachment titled
        // after the sender, then forwards that attachment.
        AsyncTask<Void, Void, Attachment> task = new AsyncTask<Void, Void, Attachment>() {

            @Override
            public void onPreExecute() {
                loadingView2.setVisibility(View.VISIBLE);
            }

            @Override
            public Attachment doInBackground(Void... params) {
                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
                File voiceFile = null;
                boolean downloadVoice = false;
                // Sent messages are copied from their local path; received ones need a successful
                // download, and a missing file or a failed status starts a download.
                if (message.direct() == EMMessage.Direct.SEND) {
                    voiceFile = resolveFile(ChattingActivity.this, new File(voiceBody.getLocalUrl()));
                } else {
                    if (message.status() == EMMessage.Status.SUCCESS) {
                        File file = new File(voiceBody.getLocalUrl());
                        if (file.exists() && file.isFile()) {
                            voiceFile = resolveFile(ChattingActivity.this, new File(voiceBody.getLocalUrl()));
                        } else {
                            System.err.println("file not exist");
                            downloadVoice = true;
                        }
                    } else if (message.status() == EMMessage.Status.FAIL) {
                        downloadVoice = true;
                    }
                    if (downloadVoice) {
                        EMClient.getInstance().chatManager().downloadAttachment(message);
                        File file = new File(voiceBody.getLocalUrl());
                        if (file.exists() && file.isFile()) {
                            voiceFile = resolveFile(ChattingActivity.this, new File(voiceBody.getLocalUrl()));
                        }
                    }
                }
                if (voiceFile == null) {
                    return null;
                }

                // The title uses the sender's contact name, or the fixed default when the contact
                // is unknown or the lookup throws.
                String userId = message.getFrom();
                String userName = "未命名";
                try {
                    ContactPersonInfo contactPersonInfo = AttentionManager.getInstance(getApplicationContext()).getContactPerson(userId);
                    if (contactPersonInfo != null) {
                        userName = contactPersonInfo.getName();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The upload runs inside doInBackground; null means the upload produced nothing.
                return AttachmentSender.getInstance().sendVoice(voiceFile, voiceBody.getLength(), userName + "的语音消息");
            }

            @Override
            public void onPostExecute(Attachment attachment) {
                if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
                    return;
                }
                // The static forwardAttachment calls forwardAttachment2, which uploads the
                // attachment for the chat and opens the forward flow when done.
                if (attachment != null) {
                    forwardAttachment(ChattingActivity.this, message, attachment);
                } else {
                    ToastUtils.show(ChattingActivity.this, "转发失败！");
                }
            }

        };
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService);
        }

    }

    /**
     * Returns the message's ext map as JSON, or null when it has none.
     */
    public static String getMessageExtJson(EMMessage chatMessage) {
        Map<String, Object> ext = chatMessage.ext();
        if (ext == null || ext.isEmpty()) {
            return null;
        }
        return JsonParser.getInstance().toJson(ext);
    }

    /**
     * Remote URL for file-type bodies (image, voice, file); null for other bodies.
     */
    public static String getFileRemoteUrl(EMMessage chatMessage) {
        String remoteUrl = null;
        EMMessageBody chatMessageBody = chatMessage.getBody();
        if (chatMessageBody instanceof EMFileMessageBody) {
            remoteUrl = ((EMFileMessageBody) chatMessageBody).getRemoteUrl();
        }
        return remoteUrl;
    }

    /**
     * Forwards one message by type: voice through an upload, image through a local file, text
     * through ForwardActivity, anything else through MessageShareActivity.
     */
    private void forwardMessage(final EMMessage message) {
        if (message.getType() == EMMessage.Type.VOICE) {
            forwardVoiceMessage(message);
        }
        // 发送图片
        else if (message.getType() == EMMessage.Type.IMAGE) {
            // The image file is looked for in order: the local file, the image cache, a Glide
            // download, then the thumbnail.
            AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
                @Override
                public File doInBackground(Void... params) {
                    EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                    if (TextUtils.isEmpty(imgBody.getLocalUrl())) {
                        return null;
                    }

                    // An empty local URL gives null and nothing is forwarded.
                    File localUrl = new File(imgBody.getLocalUrl());
                    // 存在文件，直接转发
                    if (localUrl.exists() && localUrl.isFile()) {
                        return localUrl;
                    }

                    // The cache path is derived from the remote URL, so a previously downloaded
                    // image is reused.
                    String remoteUrl = imgBody.getRemoteUrl();
                    String cachePath = ImageCacheUtils.getCachePath(remoteUrl);
                    File cacheFile = new File(cachePath);

                    // 使用缓存文件
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        return cacheFile;
                    }

                    try {
                        // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, so the image
                        // is downloaded at full size.
                        File file = Glide.with(getApplicationContext()).downloadOnly()
                                .load(remoteUrl)
                                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                        if (file != null && file.exists() && file.isFile()) {
                            if (file.renameTo(cacheFile)) {
                                return cacheFile;
                            }
                            return file;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    // 缩略图
                    return new File(imgBody.thumbnailLocalPath());
                }

                @Override
                public void onPreExecute() {
                    loadingView2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(File imgFile) {
                    loadingView2.setVisibility(View.GONE);
                    if (imgFile != null && imgFile.exists() && imgFile.isFile()) {
                        EMImageMessageBody imageBody = new EMImageMessageBody(imgFile);
                        imageBody.setSendOriginalImage(true);
                        ((EMImageMessageBody) message.getBody()).getRemoteUrl();
                        // The static sendText with a path calls sendLocalPicture, which opens
                        // ForwardActivity in mode 2 with code 16539.
                        sendText(ChattingActivity.this, imgFile.getPath(), "");
                    }
                }
            };
            if (!executorService.isShutdown()) {
                task.executeOnExecutor(executorService);
            }
        } else if (message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody textBody = (EMTextMessageBody) message.getBody();
            String content = textBody.getMessage();

            // Text is forwarded in mode 4 with code 65365; the text goes in SourceData.
            SourceData sourceData = new SourceData();
            ArrayList<String> textContent = new ArrayList<String>();
            textContent.add(content);
            sourceData.setTextContent(content);
            forwardMessage(4, sourceData, null, 65365);
        } else {
            // Every other type is wrapped as a ChatMessageBody and opened in MessageShareActivity.
            sendMessageBody(message.getType(), message.getBody());
        }
    }

    /**
     * Puts a quote of the message above the input after 100 ms; the static replyMessage and the
     * reply menu item come here.
     */
    private void shareMessageToChat(EMMessage message) {
        // 添加引用
        mainHandler.postDelayed(() -> {
            if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
                return;
            }
            inputMenu.showReply(buildReplyMessage(message), isGroupChat);
        }, 100);
    }

    /**
     * Reply privately: in a group chat opens a single chat with the sender, carrying a quote and a
     * keyboard request. In a single chat it only goes back.
     */
    private void replyMessage(EMMessage emMessage) {
        // A sender not known as a contact gets no private reply.
        if (isGroupChat) {
            ContactPersonInfo info = chatHelper2.getContactPerson(emMessage.getFrom());
            if (info == null) {
                return;
            }
            Intent i = new Intent();
            i.putExtra("imUsername", info.getUid());
            i.putExtra("showUsername", info.getShowName());
            i.putExtra("avatarUrl", info.getPic());
            i.putExtra("replyContent", JsonParser.getInstance().toJson(buildReplyMessage(emMessage)));
            i.putExtra("showKeyboard", true);
            // startWithIntent finishes the running chat screen first; the new one reads
            // "replyContent" in processIntentExtras and saves it as its draft.
            ChattingActivity.startWithIntent(this, i);
        } else {

            onBackPressed();
        }

    }

    /**
     * Saves an image message to the cloud disk: finds the image like forwardMessage does, copies
     * it into the image folder with a timestamped name, then lets the user pick a cloud folder.
     */
    private void saveImageMessage(EMMessage message) {
        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
            @Override
            public File doInBackground(Void... params) {
                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                if (TextUtils.isEmpty(imgBody.getLocalUrl())) {
                    return null;
                }

                File localUrl = new File(imgBody.getLocalUrl());
                // 存在文件，直接保存
                if (localUrl.isFile()) {
                    // Each source file is copied first, so the upload works on a copy with a fresh
                    // name.
                    return copyFileToChat(ChattingActivity.this, localUrl);
                }


                String remoteUrl = imgBody.getRemoteUrl();
                String cachePath = ImageCacheUtils.getCachePath(remoteUrl);
                File cacheFile = new File(cachePath);

                // 使用缓存文件
                if (cacheFile.isFile()) {
                    return copyFileToChat(ChattingActivity.this, cacheFile);
                }

                try {
                    File file = Glide.with(getApplicationContext()).downloadOnly()
                            .load(remoteUrl)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    if (file != null && file.isFile()) {
                        if (file.renameTo(cacheFile)) {
                            return copyFileToChat(ChattingActivity.this, cacheFile);
                        }
                        return copyFileToChat(ChattingActivity.this, file);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // 缩略图
                File file = new File(imgBody.thumbnailLocalPath());
                return copyFileToChat(ChattingActivity.this, file);
            }

            @Override
            public void onPreExecute() {
                loadingView2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(File imgFile) {
                loadingView2.setVisibility(View.GONE);
                if (imgFile != null && imgFile.isFile()) {
                    // A copy that exists goes on to uploadToCloudDisk; anything else shows the
                    // save-failed toast.
                    saveFileAction(ChattingActivity.this, imgFile);
                } else {
                    ToastUtils.show(ChattingActivity.this, "保存失败！");
                }
            }
        };
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService);
        }
    }

    /**
     * Save-to-cloud entry point: images through saveImageMessage and voice through
     * playVoiceMessage; other types do nothing.
     */
    private void saveMessageMedia(EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            saveImageMessage(message);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            playVoiceMessage(message);
        }
    }


    /**
     * Despite its name, applies the input state after 500 ms through showChatPageDelayed, with the
     * flag as the muted value.
     */
    public void scrollToBottomDelayed(boolean delay) {
        showChatPageDelayed(delay, 500);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // The chat id is read back under "toChatUsername"; only this two-bundle overload reads it.
        chatId = savedInstanceState.getString("toChatUsername");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Only this two-bundle overload writes "toChatUsername"; the one-bundle overload stores
        // nothing of its own.
        outState.putString("toChatUsername", chatId);
    }

    /**
     * 发送资源列表数据
     */
    private void sendResourceList(List<Resource> resourceList) {
        // Converts each resource with the current account, skips those that do not convert, and
        // sends the rest.
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
        for (Resource resource : resourceList) {
            Attachment att = ForwardHelper.toAttachment(resource, AccountManager.getInstance().getAccount());
            if (att != null) {
                attachmentList.add(att);
            }
        }

        sendAttachments((List) attachmentList);
    }

    /**
     * handleMessageAttachment calls sendAttachmentMessage, which enters batch mode and dispatches
     * the message.
     */
    public static void sendAttachmentAction(ChattingActivity activity, EMMessage emMessage, Attachment attachment) {
        activity.handleMessageAttachment(emMessage, attachment);
    }

    /**
     * Stores text and quote under this chat's keys with a save time. Nothing is written when both
     * are empty, or when both already match what is stored.
     */
    private void saveDraft(String message, String refMessage) {
        // 内容和引用都为空时不保存
        if (TextUtils.isEmpty(message.trim()) && TextUtils.isEmpty(refMessage)) {
            return;
        }

        // Skipping an unchanged write keeps the stored save time from moving on every onStop.
        String existsMessage = getSavedMessage();
        String existsMsgRef = getSavedReplyMessage();
        if (!TextUtils.equals(existsMessage, message) || !TextUtils.equals(existsMsgRef, refMessage)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("message_" + chatId, message);
            editor.putString("message_reply_" + chatId, refMessage);
            editor.putLong("message_time_" + chatId, System.currentTimeMillis());
            editor.commit();
        }
    }


    /**
     * Builds the quote data: sender uid and display name, time, id and formatted text; image
     * messages also carry the remote URL.
     */
    private ChatMsgReply buildReplyMessage(EMMessage message) {
        ChatMsgReply replyMessage = new ChatMsgReply();
        replyMessage.setUid(message.getFrom());
        // The sender is looked up through AttentionManager by its uid.
        replyMessage.setName(chatHelper2.getContactPerson(message.getFrom()).getShowName());
        replyMessage.setTimestamp(message.getMsgTime());
        replyMessage.setMessageId(message.getMsgId());
        ChatMsgBody body = new ChatMsgBody();
        // formatMessage supplies the text shown for the quoted message.
        body.setContent(chatGroupInfo.formatMessage(message, new ArrayList<String>(), false).toString());
        if (message.getType() == EMMessage.Type.IMAGE) {
            EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
            if (imgBody != null) {
                body.setRemotePath(imgBody.getRemoteUrl());
            }
        }
        replyMessage.setBody(body);
        return replyMessage;
    }

    @Override
    public void startCountdown() {
        // Schedules nine countdown ticks from the 51st to the 59th second, each carrying 60 - i: 9
        // seconds left at 51 s, down to 1 at 59 s.
        for (int i = 51; i < 60; i++) {
            Message message = new Message();
            message.what = 10;
            message.arg1 = 60 - i;
            messageHandler.sendMessageDelayed(message, i * 1000);
        }
        // The stop message (what 9) arrives at 60,200 ms, 200 ms after the last full second.
        messageHandler.sendEmptyMessageDelayed(9, 60 * 1000 + 200);
    }

    /**
     * 发送分组列表数据
     */
    private void sendGroupList(ArrayList<Group> list) {
        // Converts each group into an attachment with ForwardHelper, skips those that do not
        // convert, and sends the rest.
        if (list == null || list.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
        for (Group Item : list) {
            Attachment att = ForwardHelper.toAttachment(Item);
            if (att != null) {
                attachmentList.add(att);
            }
        }

        sendAttachments((List) attachmentList);

    }

    public static void sendGroupList(ChattingActivity chattingActivity, ArrayList list) {
        chattingActivity.sendGroupList(list);
    }

    public static void copyTextAction(ChattingActivity chattingActivity, String content) {
        chattingActivity.copyToClipboard(content);
    }

    @Override
    public void removeAtMe(String username) {
        // Takes a uid out of the mention list when that user's mention has been seen; the banner
        // hides and the list becomes null once it is empty.
        if (atMeList == null || atMeList.isEmpty()) {
            return;
        } else if (atMeList.contains(username)) {
            atMeList.remove(username);
        }

        // Otherwise the banner count follows the list size.
        if (atMeList.isEmpty()) {
            atMeTextView.setVisibility(View.GONE);
            atMeList = null;
        } else {
            atMeTextView.setText(getString(R.string.n_at_me, atMeList.size()));
        }
    }

    /**
     * Any throwable from the lookup gives null instead of reaching the caller.
     */
    @Override
    public ContactPersonInfo getContactPersonInfo(String uid) {
        try {
            return chatHelper2.getContactPerson(uid);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMaximumReached(int maximumNum) {
        ToastUtils.show(this, R.string.more_than_maximum_limit);
    }


    /**
     * Static helpers that forward to instance members; several names differ from what they call:
     * deleteMessageAction calls showRecallDialog, favoriteMessage calls revokeMessage, and
     * processMessage calls toggleVoiceToText.
     */
    public static void sendMixedList(ChattingActivity chattingActivity, ArrayList list, List list1) {
        chattingActivity.sendTopicFolders(list, list1);
    }

    /**
     * Calls showDeleteMessageDialog, the delete confirmation.
     */
    public static void showMessageDetail(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.showDeleteMessageDialog(emMessage);
    }

    public static void deleteMessageAction(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.showRecallDialog(emMessage);
    }

    /**
     * Shows or hides the voice transcript, transcribing when there is none yet.
     */
    public static void processMessage(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.toggleVoiceToText(emMessage);
    }

    public static void shareMessageAction(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.shareMessageToChat(emMessage);
    }

    public static void shareAttachment(ChattingActivity chattingActivity, EMMessage emMessage, Attachment attachment) {
        chattingActivity.forwardAttachment(emMessage, attachment);
    }

    public static void replyMessageAction(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.replyMessage(emMessage);
    }

    /**
     * Calls sendMessageWithAttachment(message, attachment), which forwards the attachment or the
     * message itself.
     */
    public static void saveAttachment(ChattingActivity chattingActivity, EMMessage emMessage, Attachment attachment) {
        chattingActivity.sendAttachmentOrText(emMessage, attachment);
    }

    /**
     * Removes the message from the conversation through removeMessageFromConversation.
     */
    public static void handleMessageAction(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.removeMessageFromConversation(emMessage);
    }

    public static void favoriteMessage(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.revokeMessage(emMessage);
    }

    public static void saveFileAction(ChattingActivity chattingActivity, File file) {
        chattingActivity.saveFile(file);
    }

    /**
     * Copies a voice file into the temp folder and returns the copy.
     */
    public static File resolveFile(ChattingActivity chattingActivity, File file) {
        return chattingActivity.copyVoiceToCache(file);
    }

    public void sendMessage(String content) {
        sendMessage(content, null);
    }

    public static void exportChatAction(ChattingActivity chattingActivity, boolean isFlash) {
        chattingActivity.exportChatAction(isFlash);
    }

    public static void sendFileByPathAction(ChattingActivity chattingActivity, String path) {
        chattingActivity.sendFileByPath(path);
    }

    public static final int REQUEST_CODE_MEDIA_RESUME = 65316;

    @Override
    public void showInputTip(boolean visible) {
        if (visible) {
            subtitleView2.setVisibility(View.VISIBLE);
        } else {
            subtitleView2.setVisibility(View.GONE);
        }
    }

    /**
     * The unread tip shows for any non-zero count.
     */
    @Override
    public void onMessageCountChanged(int count) {
        if (count == 0) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends album items one per 300 ms; each send runs on the main thread through
     * onProgressUpdate. Three items go out at roughly 0, 300 and 600 ms.
     */
    public void sendAlbumItems(final List<AlbumItem> albumItems) {
        if (albumItems == null || albumItems.isEmpty()) {
            return;
        }

        AsyncTask<Void, AlbumItem, Void> task = new AsyncTask<Void, AlbumItem, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                for (AlbumItem item : albumItems) {
                    AlbumItem albumItem = item;
                    publishProgress(albumItem);
                    // The pause is on the worker thread, spacing the sends out.
                    SystemClock.sleep(300);
                }
                return null;
            }

            @Override
            public void onProgressUpdate(AlbumItem... values) {
                AlbumItem albumItem = values[0];
                // Each image keeps its own upload-original flag.
                sendImage(new File(albumItem.getMediaPath()), albumItem.isUploadOriginal());
            }
        };
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService, new Void[0]);
        }
    }

    /**
     * Opens a group chat by its IM group name.
     */
    public static void startGroupChat(Context context, String groupName) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("imGroupName", groupName);
        context.startActivity(intent);
    }

    /**
     * 按会话类型打开聊天，找不到会话或群组时返回 false
     */
    public static boolean startChat(Context context, String id) {
        // The type of an existing conversation decides the extra: group chats get "imGroupName",
        // single chats "imUsername".
        Intent intent = new Intent(context, ChattingActivity.class);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id);
        if (conversation != null) {
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                intent.putExtra("imGroupName", id);
            } else {
                intent.putExtra("imUsername", id);
            }
        } else {
            // Without a conversation only a locally known group can be opened; otherwise false is
            // returned and nothing starts.
            if (EMClient.getInstance().groupManager().getGroup(id) == null) {
                return false;
            }
            intent.putExtra("imGroupName", id);
        }
        context.startActivity(intent);
        return true;
    }

    public static void dispatchTextPair(ChattingActivity activity, String first, String second) {
        activity.handleTextPair(first, second);
    }

    public static File processFile(ChattingActivity activity, File file) {
        return activity.prepareFile(file);
    }

    /**
     * Applies a loaded group: wraps it, updates the member provider in the background, sets
     * chatId, refreshes the header and shows the detail button, then schedules the community
     * title. null is ignored.
     */
    public void onGroupLoaded(EMGroup group) {
        if (group == null) {
            return;
        }
        // groupInfo is replaced by a GroupInfoWrapper, so the group's fields are read through the
        // wrapper from here on.
        groupInfo = new GroupInfoWrapper(group);
        saveGroupInfo((GroupInfoWrapper) groupInfo);
        // chatId becomes the group id here even when initChatTarget had set the raw name.
        chatId = groupInfo.getGroupId();
        refreshHeader();
        updateGroupViews();
        // After a silentTalk command the group is read again from the local group manager after 5
        // s, and the title follows 10 ms later; otherwise the title follows 500 ms later.
        if (isFromNotification) {
            // 延时后重新读取群组信息
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFromNotification(ChattingActivity.this, false);
                    EMGroup latestGroup = EMClient.getInstance().groupManager().getGroup(groupInfo.getGroupId());
                    if (latestGroup != null) {
                        groupInfo = new GroupInfoWrapper(latestGroup);
                        loadGroupChatInfo(GroupHelper.toGroupChatInfo(latestGroup), 10L);
                    }
                }
            }, 5000L);
        } else {
            loadGroupChatInfo(GroupHelper.toGroupChatInfo(group), 500L);
        }
    }

    /**
     * Sends a path as a file message; sendFile(file, label, extra) calls sendFile(file), which
     * does nothing when the file does not exist.
     */
    public void sendFileByPath(String path, String label) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        sendFile(new File(path), label, null);
    }

    /**
     * Converts notes with the current account, skips those that do not convert, and sends the rest
     * as one batch.
     */
    private void sendNotes(ArrayList<Note> notes) {
        if (notes == null || notes.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Note note : notes) {
            Attachment attachment = ForwardHelper.toAttachment(this, note, AccountManager.getInstance().getAccount());
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        sendAttachments(attachments);
    }

    /**
     * Each notebook can give several attachments; all of them go into one batch.
     */
    private void sendNoteBooks(ArrayList<NoteBook> noteBooks) {
        if (noteBooks == null || noteBooks.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (NoteBook book : noteBooks) {
            List<Attachment> bookAttachments = NoteBookConverter.toAttachments(this, book);
            if (bookAttachments != null && !bookAttachments.isEmpty()) {
                attachments.addAll(bookAttachments);
            }
        }
        sendAttachments(attachments);
    }

    /**
     * Sends as a first send (resend false) through the sendMessage3 path.
     */
    public boolean sendMessage(EMMessage message) {
        return doSendMessage(message, false);
    }

    /**
     * Sends text with optional quote and, in groups, the mentions found in it. Blank text is
     * refused with a toast and false.
     */
    public boolean sendTextMessage(CharSequence text, ChatMsgReply reply) {
        String content = text.toString();
        // Only whitespace counts as blank: "   " is refused, " a " is sent as typed.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.show(this, "\u4e0d\u80fd\u53d1\u9001\u7a7a\u767d\u6d88\u606f");
            return false;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        if (isGroupChat) {
            // Mentions are matched by atManager and stored as a JSON array under "atToInfo".
            List<AtToInfo> atToInfos = atManager.findAtToInfos(content);
            if (atToInfos != null && !atToInfos.isEmpty()) {
                String json = JsonHelper.getInstance().toJson(atToInfos);
                try {
                    message.setAttribute("atToInfo", new JSONArray(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        attachReply(message, reply);
        // The input is cleared before the send, and stays cleared even if the send is refused.
        resetInput();
        return sendMessage(message);
    }

    /**
     * With an attachment, the attachment is forwarded; without one, the message itself is
     * forwarded by type.
     */
    private void sendMessageWithAttachment(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            forwardAttachment(message, attachment);
        } else {
            forwardMessage(message);
        }
    }


    /**
     * Saves an attachment into a cloud disk folder the user picks; the result message is shown as
     * a toast.
     */
    private void chooseCloudDiskAndForward(final Attachment attachment) {
        CloudDiskSelector.select(ChattingActivity.this, new CloudDiskSelector.CloudDiskSelectListener() {
            @Override
            public void onSelected(CloudDiskFile1 diskFile1, CloudDiskFile1 childDiskFile) {
                CloudDiskManager.getInstance(ChattingActivity.this)
                        .saveAttachment(ChattingActivity.this, attachment, diskFile1, childDiskFile,
                                new CloudDiskManager.SaveCallback() {
                                    @Override
                                    public void onResult(int type, String message) {
                                        ToastUtils.show(ChattingActivity.this, message);
                                    }
                                });
            }

            @Override
            public void onCancel() {

            }
        });
    }



    /**
     * Uploads an attachment as type 26 for this chat, then forwards the uploaded copy; failures
     * hide the loading view and show a toast.
     */
    private void forwardAttachment2(final EMMessage message, Attachment attachment) {
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        // The upload is marked as coming from chat, with chatId as its id.
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setFrom(AppConstants.CHAT_FROM);
        uploadAttachment.setId(chatId);
        NoteUploadHelper.getInstance(this).upload(uploadAttachment, new NoteEventListener() {
            @Override
            public void onError(UploadAttachment uploadAttachment) {
                if (ImageLoader2.isDestroyed(ChattingActivity.this)) return;

                loadingView2.setVisibility(View.GONE);
                ToastUtils.show(ChattingActivity.this, "转发失败！");
            }

            @Override
            public void onProgress(UploadAttachment uploadAttachment, int progress, int total) {

            }

            @Override
            public void onSuccess(UploadAttachment uploadAttachment) {
                if (ImageLoader2.isDestroyed(ChattingActivity.this)) return;

                loadingView2.setVisibility(View.GONE);
                shareAttachment(ChattingActivity.this, message, uploadAttachment.getAttachment());
            }

            @Override
            public void onFailure(UploadAttachment uploadAttachment) {
                if (ImageLoader2.isDestroyed(ChattingActivity.this)) return;

                loadingView2.setVisibility(View.GONE);
                ToastUtils.show(ChattingActivity.this, "转发失败！");
            }

            @Override
            public void onStart(UploadAttachment uploadAttachment) {

            }
        });
    }



    /**
     * 语音转文字
     */
    private void transcribeVoice(final EMMessage message) {
        // Starts voice-to-text for a voice message with a local file, marking it as in progress
        // (status 2) until the result arrives; without a file it downloads the attachment and asks
        // for a redraw.
        final EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        String voiceFilePath = voiceBody.getLocalUrl();
        final File voiceFile = new File(voiceFilePath);

        // The file must exist locally; a missing file starts a download and the user has to try
        // again.
        if (voiceFile.exists() && voiceFile.isFile()) {
            final String messageId = message.getMsgId();
            VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
            voiceToTextCacheBean.setId(messageId);
            // Status 2 is shown while converting; 1 shows the text and 0 hides it.
            voiceToTextCacheBean.setShowStatus(2);
            chatAdapter.notifyDataSetChanged();
            VoiceToTextCache.getInstance().put(messageId, voiceToTextCacheBean);
            VoiceToTextHelper.convert(this, voiceFilePath, new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    // The in-progress entry is removed first, so a failed conversion leaves no
                    // entry behind.
                    VoiceToTextCache.getInstance().remove(messageId);
                    if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
                        return;
                    }
                    if (result != null) {
                        TData tData = (TData) result;
                        // Only result 1 counts as success; any other result shows its error
                        // message.
                        if (tData.getResult() == 1) {
                            VoiceToTextResult data = (VoiceToTextResult) tData.getData();

                            String messageId = message.getMsgId();
                            VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
                            voiceToTextCacheBean.setId(messageId);
                            voiceToTextCacheBean.setText(data.getResult());
                            voiceToTextCacheBean.setShowStatus(1);
                            VoiceToTextCache.getInstance().put(messageId, voiceToTextCacheBean);

                            // The text is also stored on the message as "voiceToTextShow", so
                            // toggleVoiceToText can show it again without the cache.
                            message.setAttribute("voiceToTextShow", data.getResult());
                            // Reading the transcript counts as listening: an unheard received
                            // voice message is acknowledged as read and marked listened.
                            if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
                                try {
                                    EMClient.getInstance().chatManager().ackMessageRead(chatId, messageId);
                                    MessageReadHelper.markVoiceListened(ChattingActivity.this, message);
                                    message.setListened(true);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Persists the new attribute and listened state.
                            EMClient.getInstance().chatManager().updateMessage(message);
                        } else {
                            ToastUtils.show(ChattingActivity.this, tData.getErrorMsg());
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Without a local file the attachment is downloaded, then ChatRefreshEvent is posted
            // so the list can redraw.
            ToastUtils.show(ChattingActivity.this, "操作失败,请稍候重试");
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... params) {
                    EMClient.getInstance().chatManager().downloadAttachment(message);
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    EventBus.getDefault().post(new ChatRefreshEvent());
                }
            };
            task.executeOnExecutor(executorService, new Void[0]);
        }
    }

    /**
     * A voice message counts as transcribed when it has a "voiceToText" attribute; sendVoice sets
     * it from onAttachmentSent action 0.
     */
    private boolean isVoiceToText(EMMessage emMessage) {
        return emMessage.getType() == EMMessage.Type.VOICE
                && emMessage.getStringAttribute("voiceToText", null) != null;
    }

    /**
     * Stores the last picture time in "recent_picture" synchronously with commit.
     */
    public void saveLastPictureTime(long pictureTime) {
        SharedPreferences setting = getSharedPreferences("recent_picture", 0);
        SharedPreferences.Editor edit = setting.edit();
        edit.putLong("last_picture_time", pictureTime);
        edit.commit();
    }

    /**
     * Opens an attachment viewer with mode 1 and the attachment as JSON.
     */
    private void openAttachment(Attachment attachment) {
        AttachmentLauncher.launch(this, 1, JsonHelper.getInstance().toJson(attachment));
    }

    /**
     * 视频附件需先取得封面尺寸再发送
     */
    private void sendCloudDiskFiles(List<CloudDiskFile1> srcFiles) {
        // Converts cloud disk files into attachments and sends them; videos first need their cover
        // size. A latch counts the videos, and sending happens once it reaches zero.
        if (srcFiles == null || srcFiles.isEmpty()) {
            return;
        }
        final List<Attachment> attachments = new ArrayList<>();
        final List<AttVideo> videoList = new ArrayList<>();
        for (CloudDiskFile1 src : srcFiles) {
            Attachment attachment = ((CloudFileConverter) null).toAttachment(src);
            if (attachment != null) {
                // Only converted attachments can carry a video; files that do not convert are
                // converted by ForwardHelper instead.
                if (attachment.getAtt_video() != null) {
                    videoList.add(attachment.getAtt_video());
                }
                attachments.add(attachment);
            } else {
                attachments.add(ForwardHelper.toAttachment(src));
            }
        }
        if (videoList.isEmpty()) {
            sendAttachments(attachments);
        } else {
            // One count per video. For two cached covers the count goes 2, 1, 0 inside the loop,
            // and the send happens after the second.
            final CountDownLatch latch = new CountDownLatch(videoList.size());
            for (int i = 0; i < videoList.size(); i++) {
                final AttVideo video = videoList.get(i);
                String remotePath = video.getCoverUrl();
                String localPath = ((ImageCache) null).getCachePath(remotePath);
                File file = new File(localPath);
                // A cached cover is measured at once.
                if (file.isFile()) {
                    latch.countDown();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the width and height without loading the
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(localPath, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    video.setVideoWidth(width);
                    video.setVideoHeight(height);
                } else {
                    loadingView2.setVisibility(View.VISIBLE);
                    // An uncached cover is downloaded and saved by loadBitmapLiveData;
                    // observeForever gets the bitmap, or null on failure.
                    loadBitmapLiveData(file, remotePath).observeForever(new Observer<Bitmap>() {
                        @Override
                        public void onChanged(@Nullable Bitmap bitmap) {
                            // Failures count down too, so one bad cover does not stop the whole
                            // send.
                            latch.countDown();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                video.setVideoWidth(width);
                                video.setVideoHeight(height);
                            }
                            // Whichever observer brings the count to zero sends the batch and
                            // hides the loading view.
                            if (latch.getCount() == 0) {
                                sendAttachments(attachments);
                                if (!ImageLoader2.isDestroyed(ChattingActivity.this)) {
                                    loadingView2.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
                // Also checked after each video in the loop, so an all-cached batch is sent here.
                if (latch.getCount() == 0) {
                    sendAttachments(attachments);
                }
            }
        }
    }

    /**
     * 删除本地消息持久化的聊天记录
     */
    private void removeMessageFromConversation(EMMessage message) {
        // Deletes a message locally. In groups it keeps a local tip in place of the last message,
        // so the conversation does not become empty.
        conversation.removeMessage(message.getMsgId());
        // Single chats stop after the removal.
        if (!isGroupChat) {
            return;
        }
        // With at most one message left: a remaining local tip deletes the conversation and a
        // fresh tip is inserted; a remaining real message stops here; no message left inserts a
        // tip at the deleted message's time.
        if (conversation.getAllMsgCount() <= 1) {
            EMMessage lastMessage = conversation.getLastMessage();
            long msgTime = message.getMsgTime();
            if (lastMessage != null) {
                if (MessageFactory.isLocalTipMessage(lastMessage)) {
                    GroupHelper.deleteConversation(this, chatId);
                } else {
                    return;
                }
            }
            // The new tip is dated with the deleted message's time and addressed from the current
            // account to chatId.
            EMMessage message2 = MessageFactory
                    .createLocalTipMessage();
            message2.setMsgTime(msgTime);
            message2.setFrom(AccountManager.getInstance().getAccount().getUid());
            message2.setTo(chatId);
            // 插入消息
            GroupHelper.insertMessage(message2);
        }
    }

    /**
     * Despite its name, copies the file at the given path into the image cache and returns the
     * copy's path.
     */
    public static String getChatTitle(ChattingActivity activity, String userName) {
        return activity.copyFileToCache(userName);
    }

    /**
     * Hands the group to the member provider on executorService so mention lookups know its
     * members.
     */
    private void saveGroupInfo(final GroupInfoWrapper groupInfo2) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                getMemberProvider(ChattingActivity.this).setGroup(groupInfo2);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
            }
        };
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService, new Void[0]);
        }
    }


    /**
     * Despite its name, turns batch selection on or off: the batch bar replaces the footer and
     * detail button, and the adapter shows selection marks.
     */
    private void setVoiceMode(boolean open) {
        editMode = open;
        if (open) {
            inputMenu.hideFooterPanel();
            inputMenu.hideKeyboard();
            batchEditLayout.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        } else {
            batchEditLayout.setVisibility(View.GONE);
            // Leaving the mode empties the shared selection list and stops voice playback.
            ForwardManager.getInstance().getForwardList().clear();
            detailButton.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            VoicePlayer.getInstance().stop();
        }
        chatAdapter.setEditMode(open);
        chatAdapter.notifyDataSetChanged();
    }



    /**
     * 同时有转发和撤回时，把撤回按钮移到转发按钮的位置
     */
    private void reorderPopupButtons(List<PopupItemButton> buttons) {
        if (buttons.contains(PopupItemButton.BUTTON_FORWARD)
                && buttons.contains(PopupItemButton.BUTTON_WITHDRAW)) {
            boolean b = buttons.remove(PopupItemButton.BUTTON_WITHDRAW);
            int indexOfForward = buttons.indexOf(PopupItemButton.BUTTON_FORWARD);
            if (b) {
                buttons.add(indexOfForward, PopupItemButton.BUTTON_WITHDRAW);
            }
        }
    }



    /**
     * Passes typed text to atManager so it can spot "@" input.
     */
    @Override
    public void onAtTextInput(String text) {
        atManager.handleAtText(text);
    }


    /**
     * Finishes any ChattingActivity in the stack and starts a new one carrying all extras of the
     * given intent.
     */
    public static void startWithIntent(Context activity, Intent intent) {
        ActivityStackManager.getInstance().finishActivity(ChattingActivity.class);
        Intent chatIntent = new Intent(activity, ChattingActivity.class);
        chatIntent.putExtras(intent);
        activity.startActivity(chatIntent);
    }

    /**
     * Sends attachments one at a time, about 360 ms apart, with each send on the main thread. Runs
     * on the shared THREAD_POOL_EXECUTOR, not executorService.
     */
    public void sendAttachments(final List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        AsyncTask<Void, Attachment, Boolean> task = new AsyncTask<Void, Attachment, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                for (Attachment item : attachments) {
                    // The pauses before and after each publish space the sends: three attachments
                    // go out at about 180, 540 and 900 ms.
                    SystemClock.sleep(180);
                    publishProgress(item);
                    SystemClock.sleep(180);
                }
                return true;
            }

            @Override
            public void onProgressUpdate(Attachment... values) {
                sendAttachment(values[0]);
            }
        };
        // The shared pool is not shut down with this activity, so a batch can go on after
        // onDestroy.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Opens a web page with an optional title and client tools on, using openType as the request
     * code.
     */
    public void openWebPage(String url, String title, int openType) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        if (!TextUtils.isEmpty(title)) {
            params.setTitle(title);
        }
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, openType);
    }


    /**
     * Copies a voice file into cloud/temp under "语音" plus a yyyyMMddHHmmss stamp and ".amr"; two
     * copies in the same second get the same name. Returns null for a missing or non-file input.
     */
    private File copyVoiceToCache(File targetFile) {
        if (targetFile == null || !targetFile.isFile()) {
            return null;
        }
        File cacheTempDir = new File(StoragePaths.BASE_DIR + "/cloud/temp/");
        if (!cacheTempDir.exists()) {
            cacheTempDir.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String timeStr = sdf.format(date);
        File targetFile2 = new File(cacheTempDir, "语音" + timeStr + ".amr");
        CommonUtils.copyFile(targetFile, targetFile2);
        return targetFile2;
    }





    /**
     * 发送者不是群主或管理员，且当前用户是管理员时返回 true
     */
    private boolean isAtMe(EMMessage emMessage) {
        // Example: sender an ordinary member, admins [me] gives true; sender an admin or the
        // owner, or no admins at all, gives false. showMessageMenu uses this to offer recall.
        if (groupInfo == null || emMessage == null) {
            return false;
        }
        String ownerId = groupInfo.getOwnerId();
        List<String> adminList = groupInfo.getAdminIds();
        String from = emMessage.getFrom();
        String myUid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.equals(ownerId, from)) {
            return false;
        }
        if (adminList == null || adminList.isEmpty()) {
            return false;
        }
        // Senders who are admins are excluded before the current user is checked.
        for (String adminUid : adminList) {
            if (TextUtils.equals(adminUid, from)) {
                return false;
            }
        }
        for (String adminUid : adminList) {
            if (TextUtils.equals(adminUid, myUid)) {
                return true;
            }
        }
        return false;
    }



    /**
     * 转文字显示或隐藏
     */
    private void toggleVoiceToText(EMMessage message) {
        // Toggles the transcript: a cached entry flips between shown (1) and hidden (0), where any
        // other status becomes 1; an existing "voiceToTextShow" attribute is cached as shown;
        // otherwise transcription starts.
        String messageId = message.getMsgId();
        VoiceToTextCacheBean cacheBean = VoiceToTextCache.getInstance().get(messageId);
        if (cacheBean != null) {
            int showStatus = cacheBean.getShowStatus();
            // Only status 1 hides; 0 and 2 both become shown.
            if (showStatus == 1) {// 显示->收起
                cacheBean.setShowStatus(0);
            } else {
                cacheBean.setShowStatus(1);
            }
            chatAdapter.notifyDataSetChanged();
        } else {
            String text = message.getStringAttribute("voiceToTextShow", null);
            if (!TextUtils.isEmpty(text)) {
                VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
                voiceToTextCacheBean.setId(messageId);
                voiceToTextCacheBean.setText(text);
                voiceToTextCacheBean.setShowStatus(1);
                VoiceToTextCache.getInstance().put(messageId, voiceToTextCacheBean);
                chatAdapter.notifyDataSetChanged();
            } else {
                transcribeVoice(message);
            }
        }
    }


    /**
     * Opens the delete confirmation.
     */
    public static void deleteMessage(ChattingActivity activity, EMMessage emMessage) {
        activity.showDeleteMessageDialog(emMessage);
    }

    /**
     * Calls sendCloudDiskFiles with the given list.
     */
    public static void deleteMessages(ChattingActivity activity, List emMessages) {
        activity.sendCloudDiskFiles(emMessages);
    }

    /**
     * Opens the attachment, or wraps the text message as a chat message attachment and opens that.
     */
    public static void resendAttachment(ChattingActivity activity, EMMessage emMessage, Attachment attachment) {
        activity.forwardChatMessage(emMessage, attachment);
    }

    /**
     * Opens the circle folder for the community info.
     */
    public static void updateGroupChatInfo(ChattingActivity activity, GroupChatInfo data) {
        activity.shareCircle(data);
    }

    /**
     * Sets the notification flag and returns the new value.
     */
    public static boolean setFromNotification(ChattingActivity activity, boolean value) {
        return activity.isFromNotification = value;
    }

    /**
     * Same key string as LIVE_COURSE_INFO_KEY; 0xff55 = 65365, the code used for text forwarding.
     */
    public static final String SP_LIVE_COURSE_INFO = "sp_live_course_info";
    public static final int REQUEST_CODE_FILE_DETAIL = 0xff55;

    /**
     * Uploads a new camera photo through NoteUploadTask and broadcasts a media scan for it, on the
     * shared background executor.
     */
    @SuppressWarnings("deprecation")
    private void scanMediaFile(final File imageFile) {
        backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (null == imageFile || !imageFile.exists()) {
                    return;
                }
                try {
                    NoteUploadTask task = new NoteUploadTask(getApplicationContext());
                    // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file, so
                    // it appears in the gallery.
                    task.upload(ChattingActivity.this, imageFile.getName(), imageFile.getAbsolutePath());
                    // 通知系统相册更新
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(imageFile)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Enters batch mode, gives the message to ChatMessageManager, and enables the batch buttons
     * with 1.
     */
    private void sendAttachmentMessage(EMMessage emMessage, Attachment att) {
        setVoiceMode(true);
        ChatMessageManager.getInstance().dispatch(emMessage, att);
        setForwardEnabled(1);
    }

    /**
     * An attachment opens directly; otherwise the text, or a voice transcript, is wrapped with
     * conversation and sender details and opened as a chat message attachment.
     */
    private void forwardChatMessage(EMMessage emMessage, Attachment att) {
        if (null != att) {
            openAttachment(att);
        } else {
            String content = "";
            // For voice the content is the "voiceToText" attribute, null when absent.
            if (emMessage.getType() == EMMessage.Type.VOICE) {
                content = emMessage.getStringAttribute("voiceToText", null);
            } else {
                EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
                content = body.getMessage();
            }
            AttChatMessage msg = new AttChatMessage();
            msg.setConversationId(chatId);
            // Conversation type 2 marks a group and 1 a single chat.
            msg.setConversationType(isGroupChat ? 2 : 1);
            msg.setConversationName(getDisplayTitle());
            msg.setConversationOwner(AccountManager.getInstance().getAccount().getUid());
            msg.setMessageId(emMessage.getMsgId());
            msg.setMessageContent(content);
            msg.setMessageSender(emMessage.getFrom());
            msg.setMessageTime(emMessage.getMsgTime());
            att = new Attachment();
            att.setAtt_chat_message(msg);
            openAttachment(att);
        }
    }

    /**
     * Lets the user pick a cloud drive and folder and uploads the file there; only errors are
     * shown.
     */
    private void uploadToCloudDisk(File file) {
        CloudDiskSelector.select(this, new CloudDiskSelector.CloudDiskSelectListener() {
            @Override
            public void onSelected(CloudDiskFile1 drive, CloudDiskFile1 dir2) {
                CloudDiskManager dm = CloudDiskManager.getInstance(ChattingActivity.this);
                dm.uploadFile(ChattingActivity.this, file, drive, dir2, new CloudDiskManager.UploadCallback() {
                    @Override
                    public void onUploadError(int uploadID, String error) {
                        ToastUtils.show(ChattingActivity.this, error);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sends an expression as text with the expression's resource name under "expression_id"; the
     * menu and the recall tip check this attribute.
     */
    public void sendExpression(ExpressionInfo expressionInfo) {
        //只发送文本类消息，并将表情名字填充到extra
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("[云朵表情]");
        message.setAttribute("expression_id", expressionInfo.getResName());
        message.addBody(body);
        sendMessage(message);
    }

    /**
     * Jumps to a quoted message when it exists locally: the empty tip is hidden and loading starts
     * from that id 100 ms later.
     */
    @Override
    public void onReplyClick(String chatMessageId) {
        // An id not found locally does nothing.
        EMMessage message = EMClient.getInstance().chatManager().getMessage(chatMessageId);
        if (null == message) {
            return;
        }
        hideEmptyView();
        // The delayed load checks first that the activity is still alive.
        mainHandler.postDelayed(() -> {
            if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
                return;
            }
            loadMessages(chatMessageId);
        }, 100);
    }

    /**
     * 0 greys the batch bar and makes both buttons unclickable; any other value makes them active.
     * startMultiSelect passes the selection size, so 3 counts as enabled.
     */
    @Override
    public void setForwardEnabled(int enabled) {
        if (enabled == 0) {
            bottomBar.setBackgroundColor(Color.parseColor("#cccccc"));
            forwardButton.setClickable(false);
            forwardButton.setTextColor(Color.parseColor("#999999"));
            forwardButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            forwardButton.setText(R.string.forward_shard);
            deleteButton.setClickable(false);
            deleteButton.setTextColor(Color.parseColor("#999999"));
            deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
        } else {
            bottomBar.setBackgroundColor(Color.parseColor("#65a5e5"));
            forwardButton.setClickable(true);
            forwardButton.setTextColor(Color.WHITE);
            forwardButton.setBackgroundColor(getResources().getColor(R.color.download_subscript_text));
            deleteButton.setClickable(true);
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }
    }

    /**
     * Saves contact data through AttentionManager on executorService; skipped after shutdown.
     */
    public void saveInBackground(final String objectId, final String url,
                                 final String content) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... arg0) {
                chatHelper2.save(objectId, url, content);
                return null;
            }
        };
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService);
        }
    }

    /**
     * Parses live parameters and opens the matching player: with isYunShi 1, state 2 plays back
     * and other states play live; otherwise VideoLauncher opens it and the stored live info is
     * cleared. Parse failures are only printed.
     */
    public void openLiveRoom(String extJson, String liveTitle) {
        JSONObject extJsonObj;
        try {
            extJsonObj = new JSONObject(extJson);
            LiveParams liveParams = JsonParser.getInstance().fromJson(extJsonObj.toString(), LiveParams.class);
            if (null == liveParams) {
                return;
            }
            if (liveParams.getIsYunShi() == 1) {
                if (liveParams.getLiveState() == 2) {
                    LivePlayerLauncher.launchPlayback(this, liveParams, liveParams.getLiveTitle());
                } else {
                    LivePlayerLauncher.launchLive(this, liveParams, liveParams.getLiveTitle());
                }
            } else {
                VideoLauncher.launch(ChattingActivity.this, extJson, liveTitle);
                clearLiveCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an existing file as a file message to chatId; a missing file is ignored.
     */
    public void sendFile(File file) {
        if (!file.exists()) {
            return;
        }

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        message.setTo(chatId);
        EMNormalFileMessageBody body = new EMNormalFileMessageBody(file);
        message.addBody(body);
        sendMessage(message);
    }

    /**
     * Stores the quote as a JSON object under "replyInfo"; null adds nothing.
     */
    private void attachReply(EMMessage emMessage, ChatMsgReply reply) {
        if (null == reply) {
            return;
        }
        JsonParser parser = JsonParser.getInstance();
        String json = parser.toJson(reply);
        try {
            emMessage.setAttribute("replyInfo", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the transcript for voice messages, or the body text for others, to the clipboard.
     */
    private void showMessageText(EMMessage message) {
        if (message.getType() == EMMessage.Type.VOICE) {
            String text = message.getStringAttribute("voiceToText", null);
            copyToClipboard(text);
        } else {
            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
            copyToClipboard(body.getMessage());
        }
    }

    // send conversation
    private void sendConversations(ArrayList<ConversationInfo> converations) {
        // Turns chosen conversations into attachments and sends them; empty input sends nothing.
        if (converations == null || converations.isEmpty())
            return;
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        for (ConversationInfo conv : converations) {
            Attachment attachment = ForwardHelper.toAttachment(conv);
            if (attachment != null)
                attachments.add(attachment);
        }
        sendAttachments(attachments);
    }

    /**
     * Sends a voice file with a length given as a decimal string and an optional transcript. A
     * missing file is ignored.
     */
    public void sendVoice(File file, String length, String before) {
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        message.setTo(chatId);
        // The length must be a whole number string such as "12"; parseInt throws for other text.
        int voicDerortion = Integer.parseInt(length);
        EMVoiceMessageBody body = new EMVoiceMessageBody(file, voicDerortion);
        message.addBody(body);
        // The transcript is stored under "voiceToText", which isVoiceToText and the copy menu use.
        if (before != null) {
            message.setAttribute("voiceToText", before);
        }
        sendMessage(message);
    }

    /**
     * Only group messages are recorded; other chat types return at once.
     */
    public static void notifyGroupMessage(Context context, EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
            return;
        }
        GroupMessageRecorder.getInstance(context).record(message);
    }

    /**
     * With an attachment: ForwardActivity in mode 1 with that attachment; without: forwarding by
     * message type.
     */
    private void shareMessage(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            shareAttachment(attachment);
        } else {
            shareText(message);
        }
    }

    /**
     * Maps attachment menu ids to actions. The video item also starts the upload helper before the
     * chain; -1 opens the album preview after the storage permission.
     */
    @Override
    public void onAttachmentItemClick(int itemId) {
        if (itemId == R.string.attach_video) {
            UploadTaskHelper.startUpload(this);
        }
        if (itemId == -1) {
            checkStoragePermission();
        } else if (itemId == R.string.attach_take_pic) {
            requestCameraPermission();
        } else if (itemId == R.string.album_title || itemId == R.string.attach_picture) {
            openAlbumPicker();
        } else if (itemId == R.string.attach_red_packet) {
            openRedPaper();
        } else if (itemId == R.string.attach_note) {
            openNoteSelector();
        } else if (itemId == R.string.attach_vote) {
            // The vote item opens web page C, the same page as the preemptive answer item.
            openVoteEditor();
        } else if (itemId == R.string.attach_my) {
            openResourceSelector();
        } else if (itemId == R.string.attach_yun_pan) {
            selectCloudFiles();
        } else if (itemId == R.string.attach_qa) {
            openWebViewerPageD();
        } else if (itemId == R.string.attach_topic) {
            openTopicDiscussion();
        } else if (itemId == R.string.attach_live) {
            checkPlaybackPermission();
        } else if (itemId == R.string.attach_sign_in) {
            openWebViewerPageH();
        } else if (itemId == R.string.attach_preemptive_answer) {
            openWebViewerPageC();
        } else if (itemId == R.string.attach_sel_person) {
            openWebViewerPageF();
        } else if (itemId == R.string.attach_sync_ppt) {
            // The sync item calls onChatPaused, which marks the conversation read.
            onChatPaused();
        } else if (itemId == R.string.attach_thesis) {
            openWebViewerPageI();
        } else if (itemId == R.string.attach_grade) {
            openWebViewerPageB();
        } else if (itemId == R.string.attach_group) {
            // The group item only binds the group selection callback.
            subscribeChatEvents();
        } else if (itemId == R.string.attach_chat_group) {
            openMyChatGroups();
        } else if (itemId == R.string.attach_voice_call) {
            checkFollowStatus();
        } else if (itemId == R.string.attach_location) {
            requestLocationPermission();
        } else if (itemId == R.string.attach_local_file) {
            showAttachmentPicker();
        } else if (itemId == R.string.attach_meeting) {
            fetchMeetingAttachment();
        } else if (itemId == R.string.attach_note_discuss) {
            openNoteSelectorFull();
        } else if (itemId == R.string.attach_microcourse) {
            // The microcourse item opens the note selector in choice mode (code 65362).
            openContactSelector();
        } else if (itemId == R.string.attach_voice_input) {
            // The voice input item asks for microphone permission and clears the input when
            // granted.
            checkRecordAudioPermission();
        }
    }

    /**
     * Opens a user profile; single chats mark the chat as source, and groups add the group JSON
     * from buildGroupInfoJson.
     */
    @Override
    public void openUserInfo(String uid) {
        Intent intent = new Intent(this, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        if (!isGroupChat) {
            intent.putExtra(AppConstants.KEY_SOURCE, AppConstants.VALUE_CHAT);
        }
        if (isGroupChat && groupInfo != null) {
            String extroInfo = buildGroupInfoJson();
            intent.putExtra("extroInfo", extroInfo);
        }
        startActivity(intent);
    }

    /**
     * Forwards an attachment through ForwardHelper as source type 9 with the sender as user. A
     * live course (attachment type 15, course type 4) may be forwarded only when its live status
     * allows it.
     */
    private void forwardAttachment(EMMessage emMessage, Attachment att) {
        if (null != att && (att.getAttachmentType() == 15)
                && (att.getAtt_chat_course().getType() == 4)) {
            LiveStatus ls = att.getAtt_chat_course().getLiveStatus();
            // A missing live status counts as not forwardable, the same as forward 0.
            if (ls == null || (ls != null && ls.getForward() == 0)) {
                ToastUtils.show(this, "该直播不允许转发");
                return;
            }
        }

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(att);
        Account user = new Account();
        user.setUid(emMessage.getFrom());
        sourceData.setUser(user);
        ForwardHelper.forward(this, sourceData);
    }


    /**
     * Forwards one picture by its local path and URL in ForwardActivity mode 2 with code 16539.
     */
    private void sendLocalPicture(String path, String imgUrl) {
        List<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(path);
        pictureInfo.setImgUrl(imgUrl);
        pictureInfoList.add(pictureInfo);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureInfoList);
        forwardMessage(2, sourceData, null, 16539);
    }

    /**
     * Sends an existing file as an image to chatId; a missing file is ignored.
     */
    public void sendImage(File file, boolean resend) {
        if (!file.exists()) {
            return;
        }

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        //设置消息发送到的对方id
        message.setTo(chatId);
        EMImageMessageBody body = new EMImageMessageBody(file);
        message.addBody(body);
        // The flag given here reaches MessageSender.send as its resend argument; the album passes
        // each item's original flag.
        sendMessage3(message, resend);
    }

    /**
     * Sends without an attachment.
     */
    @Override
    public boolean sendMessage3(EMMessage emMessage, boolean resend) {
        return sendMessageWithAttachment(emMessage, null, resend);
    }

    /**
     * Final gate for every send: refuses while muted or while CastStateChecker reports inactive,
     * then sets group type and receiver and hands the message to MessageSender.
     */
    public boolean sendMessageWithAttachment(EMMessage emMessage, Attachment att, boolean resend) {
        // hasMore is the muted flag.
        if (hasMore) {
            return false;
        }
        if (!isScreenCastActive()) {
            return false;
        }
        if (isGroupChat) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        emMessage.setTo(chatId);

        messageSender.send(emMessage, att, resend);
        // Counts each accepted send as a "sendMessage" analytics event.
        MobclickAgent.onEvent(this, "sendMessage");
        return true;
    }


    /**
     * Copies a file into an images directory from FileManager as "图片" plus a yyyyMMddHHmmss stamp
     * and ".jpg"; null for a missing or non-file input.
     */
    private File copyToImageFolder(File file) {
        if (null == file || !file.isFile()) {
            return null;
        }
        FileManager fm = FileManager.getInstance();
        File imageFileFolder = fm.getDir("chaoxingmobile_images");
        if (!imageFileFolder.exists()) {
            imageFileFolder.mkdirs();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String time = dateFormat.format(new Date());
        File mediaFile = new File(imageFileFolder, "图片" + time + ".jpg");
        CommonUtils.copyFile(file, mediaFile);
        return mediaFile;
    }


    /**
     * Reports a message to the chat API: body fields by type, the ext JSON, and for groups the
     * name and icons. Type is 0 for groups, 1 for single chats and 2 for chat rooms. revokeMessage
     * calls it with the recall command.
     */
    public static void reportMessage(Context context, EMMessage message) {
        List<NameValuePair> reqParams = new ArrayList<>();
        int type = 2;
        switch (message.getType()) {
            case TXT:
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                reqParams.add(new BasicNameValuePair("content", txtBody.getMessage()));
                break;
            case IMAGE:
                String imgUrl = getFileRemoteUrl(message);
                if (!TextUtils.isEmpty(imgUrl)) {
                    reqParams.add(new BasicNameValuePair("imgUrl", imgUrl));
                }
                break;
            case VOICE:
                String voiceUrl = getFileRemoteUrl(message);
                if (!TextUtils.isEmpty(voiceUrl)) {
                    reqParams.add(new BasicNameValuePair("voiceUrl", voiceUrl));
                }
                break;
            case LOCATION:
                break;
            case CMD:
                EMCmdMessageBody cmdBody = (EMCmdMessageBody) message.getBody();
                reqParams.add(new BasicNameValuePair("action", cmdBody.action()));
                break;
        }
        // Any ext map goes along as JSON under "ext".
        String ext = getMessageExtJson(message);
        if (!TextUtils.isEmpty(ext)) {
            reqParams.add(new BasicNameValuePair("ext", ext));
        }
        EMMessage.ChatType chatType = message.getChatType();
        String iconUrl = null;
        if (chatType == EMMessage.ChatType.GroupChat) {
            GroupSessionInfo groupSessionInfo = ConversationRegistry.getInstance().get(message.getTo());
            if (null != groupSessionInfo) {
                iconUrl = groupSessionInfo.getIconUrl();
            }

            GroupInfoManager gm = GroupInfoManager.getInstance(context);
            GroupChatInfo groupInfo = GroupHelper.getGroupInfo(message.getTo());
            reqParams.add(new BasicNameValuePair("chatName", gm.getGroupName(groupInfo)));
            List<String> groupIcons = gm.getGroupIcons(groupInfo, new ArrayList<String>());
            // Icons are joined with a trailing ";", so [a, b] becomes "a;b;".
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : groupIcons) {
                stringBuilder.append(s).append(";");
            }
            reqParams.add(new BasicNameValuePair("chatIco", stringBuilder.toString()));
            type = 0;
        } else if (chatType == EMMessage.ChatType.Chat) {
            // A single chat gives type 1; chat rooms keep the starting value 2; any other type
            // becomes 0.
            type = 1;
        } else if (chatType != EMMessage.ChatType.ChatRoom) {
            type = 0;
        }
        String url = ApiUrls.getChatApiUrl(type, message.getTo(), message.getMsgId(), iconUrl);
        InviteCodeRequestTask<String> request = new InviteCodeRequestTask<String>(context, url, reqParams, String.class, new TaskCallback2() {

        });
        // Sent on the shared background executor, then group messages are recorded.
        request.executeOnExecutor(backgroundExecutor);
        notifyGroupMessage(context, message);
    }


    /**
     * Builds a group text message carrying an attachment JSON, from the current account to chatId,
     * stamped now.
     */
    private EMMessage buildWelcomeMessage(Attachment att) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody("欢迎使用");
        try {
            msg.setAttribute("attachment", new JSONObject(JsonParser.getInstance().toJson(att)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.addBody(txtBody);
        msg.setFrom(AccountManager.getInstance().getAccount().getUid());
        msg.setTo(chatId);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    /**
     * Handles command messages for this screen: silentTalk updates the muted state in groups,
     * REVOKE_FLAG does nothing, and every other action refreshes the list when it belongs to this
     * chat.
     */
    public void handleCommand(EMMessage msg) {
        EMCmdMessageBody body = (EMCmdMessageBody) msg.getBody();
        String action = body.action();
        // silentTalk is ignored in single chats.
        if ("silentTalk".equals(action)) {
            if (!isGroupChat) {
                return;
            }
            try {
                String conversationId = msg.getTo();
                // getIntAttribute throws when "silent" is absent; the exception is printed and
                // nothing changes.
                final int silent = msg.getIntAttribute("silent");
                if (conversationId.equals(chatId)) {
                    isFromNotification = true;
                    scrollToBottomDelayed(silent == 1);
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("REVOKE_FLAG".equals(action)) {
            //收到撤回消息
        } else if ("redPacketReceive".equals(action)) {
            // The chat a command belongs to is its receiver in groups and its sender in single
            // chats.
            String to = msg.getTo();
            if (!isGroupChat) {
                to = msg.getFrom();
            }
            if (to.equals(chatId)) {
                stopVoicePlayback();
            }
        } else {
            // The same rule as for red packets decides whether other commands refresh this chat.
            String conversationId = msg.getTo();
            if (!isGroupChat) {
                conversationId = msg.getFrom();
            }
            if (conversationId.equals(chatId)) {
                stopVoicePlayback();
            }
        }
    }

    /**
     * True when GroupHelper's id for the message equals chatId.
     */
    public boolean isCurrentConversation(EMMessage msg) {
        String groupId = GroupHelper.getGroupId(msg);
        if (TextUtils.equals(chatId, groupId)) {
            return true;
        }
        return false;
    }

    /**
     * Both flags true starts the voice call; otherwise a dialog offers the matching follow or
     * friend step.
     */
    private void updateInputState(boolean attented, boolean isFriends) {
        // getAttentionTips takes the arguments in this order, into parameters named isFriend and
        // isAttention; with isFriends false the tip is always the "each" tip.
        int[] attentionTips = getAttentionTips(attented, isFriends);
        int tipsId = attentionTips[0];
        int msgId = attentionTips[1];

        if (attented && isFriends) {
            VoiceCallLauncher.launchVoiceCall(this, chatId);
        } else {
            showFriendRequestDialog(tipsId, msgId, attented, isFriends);
        }
    }

    @Override
    public void onSmileyClick(SmileUtils.SmileItem smiley) {
        inputMenu.insertSmile(smiley);
    }

    @Override
    public void onExpressionClick(ExpressionInfo expressionInfo) {
        // While sending is limited, a toast appears, at most once per 500 ms of repeated taps.
        if (MessageSendLimiter.getInstance(this).isLimited()) {
            // 短时间内重复点击不重复提示
            if (ClickUtils.isFastClick(500L)) {
                return;
            }
            ToastUtils.show(this, getString(R.string.tip_message_send_limit));
        } else {
            sendExpression(expressionInfo);
        }
    }

    /**
     * The input is saved as the draft first, then sent and cleared.
     */
    @Override
    public boolean onSendText(CharSequence text, ChatMsgReply reply) {
        // This runs restoreInputState, which stores the text being sent as the draft.
        resetInputState();
        return sendTextMessage(text, reply);
    }

    /**
     * Resource picker callback; sends the chosen resources like resourceListener.
     */
    public ResourcePicker.Callback mPckCallback = new ResourcePicker.Callback() {

        @Override
        public void onResourcesSelected(List<Resource> resources) {
            sendResourceListAction(ChattingActivity.this, resources);
        }
    };

    public boolean voiceMode = false;
    public List<String> stringList;
    public AutoSizeTextView autoSizeTitleView;

    /**
     * Applies mute after the delay. A muted non-owner gets the muted view and a cleared input;
     * everyone else gets the draft back, the muted view hidden, and the ban hint when muted.
     */
    public void showChatPageDelayed(final boolean muted, final long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Owners are never treated as muted, even when the flag says so.
                boolean showMuted = muted && !isCurrentUserOwner();
                // Sets hasMore, which blocks sending while true.
                setSendingFlag(ChattingActivity.this, showMuted);
                if (showMuted) { // refresh
                    refreshMessageListFrom(ChattingActivity.this);
                    contentView.setVisibility(View.VISIBLE);
                    inputMenu.resetPanel();
                    inputMenu.clearInput();
                    inputMenu.setSendEnabled(true);
                } else {
                    // The stored draft and quote go back into the input when either exists.
                    String draftText = getDraftText(ChattingActivity.this);
                    String draftReply = getDraftReplyJson(ChattingActivity.this);
                    if (!TextUtils.isEmpty(draftText) || !TextUtils.isEmpty(draftReply)) {
                        ChatMsgReply replyMessage = null;
                        if (!TextUtils.isEmpty(draftReply)) {
                            replyMessage = JsonParser.getInstance().fromJson(draftReply, ChatMsgReply.class);
                        }
                        inputMenu.setDraft(draftText, replyMessage);
                    }
                    // The footer's setSendEnabled receives true for a muted non-owner and false
                    // otherwise.
                    inputMenu.setSendEnabled(false);
                    contentView.setVisibility(View.GONE);
                    // A muted chat seen by its owner still shows the ban text as the hint.
                    if (muted) {
                        inputMenu.setHint(getMemberBanText());
                    } else {
                        inputMenu.setHint("");
                    }
                }
            }
        }, delayMillis);
    }

    /**
     * Friend or follow dialog. The first two cases send the attention message and open friend
     * validation with code 65285; the third opens validation with code 65284; when both flags are
     * true the button does nothing.
     */
    private void showFriendRequestDialog(int ResId, int btnResId, final boolean isFriend,
                                         final boolean isblock) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setMessage(ResId);
        dialogBuilder.setPositiveButton(btnResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // isFriend and isblock receive the attented and isFriends values from
                // updateInputState.
                if (!isFriend && !isblock) {
                    sendAttentionMessageFrom(ChattingActivity.this);
                    sendMessageWithExtras(ChattingActivity.this, contactInfo.getUid(), contactInfo.getPuid(), true, 65285);
                } else if (isFriend && !isblock) {
                    sendAttentionMessageFrom(ChattingActivity.this);
                    sendMessageWithExtras(ChattingActivity.this, contactInfo.getUid(), contactInfo.getPuid(), true, 65285);
                } else if (!isFriend && isblock) {
                    // 65284 makes onActivityResult refresh the chat settings afterwards.
                    sendMessageWithExtras(ChattingActivity.this, contactInfo.getUid(), contactInfo.getPuid(), true, 65284);
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Opens friend validation with the puid and the negated flag; callers pass true, so false is
     * sent.
     */
    private void openValidateFriend(String uid, String puid, boolean isFriend, int requsetCOde) {
        ValidateFriendActivity.startForResult(this, requsetCOde, puid, !isFriend);
    }

    /**
     * Builds the form body "data=" plus JSON. For example uids [{"uid":"a"}] in chat "c" give
     * data={"uids":[{"uid":"a"}],"general":0,"chatid":"c"}. Returns "" on failure.
     */
    public String buildUidsParam(JSONArray array) {
        try {
            JSONObject data = new JSONObject();
            data.put("uids", array);
            data.put("general", 0);
            data.put("chatid", chatId);
            return "data=" + data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Converts topics through AppRouter, skips those that do not convert, and sends the rest.
     */
    private void sendTopicAttachments(ArrayList<Topic> topicList) {
        if (topicList == null || topicList.isEmpty()) { // no need to send empty array
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Topic topic : topicList) {
            Attachment attachment = AppRouter.getInstance().createTopicAttachment(topic);
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        sendAttachments(attachments);
    }

    /**
     * Hides the second loading view and hands the URI to AttachmentSender.
     */
    private void sendUriAttachment(Uri uri) {
        loadingView2.setVisibility(View.GONE);
        AttachmentSender.getInstance(this).send(this, uri, null);
    }

    /**
     * Wraps one note in a list for sendNotes; null is ignored.
     */
    private void sendNote(Note note) {
        if (note == null) {
            return;
        }
        ArrayList<Note> noteSet = new ArrayList<>();
        noteSet.add(note);
        sendNotes(noteSet);
    }

    /**
     * Decides whether Forward is offered. Images and voice always; plain text always; attachment
     * type 19 never; course attachments only with course type 4, or atype 14 subject to the later
     * checks; homework notices never; screen share (46) unless its type is 1. Other message types
     * never.
     */
    private boolean canForward(EMMessage message, Attachment attachment) {
        EMMessage.Type msgType = message.getType();
        if (msgType == EMMessage.Type.IMAGE || msgType == EMMessage.Type.VOICE) {
            return true;
        } else if (msgType == EMMessage.Type.TXT) {
            if (attachment == null) {
                return true;
            }
            // Attachment type 19 is never forwarded.
            if (attachment.getAttachmentType() == 19) {
                return false;
            }
            // 转发课程
            if (attachment.getAttachmentType() == 15) {
                // A course with neither type 4 nor atype 14 is refused; type 4 is accepted at
                // once.
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if (chatCourse == null
                        || (chatCourse.getType() != 4
                                && chatCourse.getAtype() != 14)) {
                    return false;
                }
                if (chatCourse.getType() == 4) {
                    return true;
                }
            }
            // A notice tagged "homework" is refused.
            if (null != attachment.getAtt_notice() && "homework".equals(attachment.getAtt_notice().getTag())) {
                return false;
            }
            // A screen-share attachment without data is refused; otherwise only share type 1 is
            // refused.
            if (attachment.getAttachmentType() == 46) {
                AttShareTeacherScreen att_shareTeacherScreen = attachment.getAtt_shareTeacherScreen();
                if (null != att_shareTeacherScreen) {
                    AttShareTeacherScreenData data = att_shareTeacherScreen.getData();
                    if (null != data) {
                        int screenShareType = data.getScreenShareType();
                        return screenShareType != 1;
                    }
                }
                return false;
            }
            // Other text attachments may be forwarded.
            return true;
        }
        return false;
    }

    /**
     * Loads a bitmap with Glide and publishes it through LiveData. The first success also writes
     * it to the given file as JPEG quality 80, so later calls find the cover cached.
     */
    public LiveData<Bitmap> loadBitmapLiveData(File file, String url) {
        final MutableLiveData<Bitmap> data = new MutableLiveData<>();
        Glide.with(getApplicationContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // An existing file is not rewritten.
                if (!file.isFile()) {
                    try {
                        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // postValue can be called from any thread; observers get the value on the main
                // thread.
                EventBus.getDefault().post(new ImageSavedEvent());
                data.postValue(bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A failure posts null so observers still run and count down.
                data.postValue(null);
            }
        });
        return data;
    }

    /**
     * Sends each topic folder paired with the group whose id equals the folder's circle id,
     * compared as text. Folders before any match are skipped.
     */
    private void sendTopicFolders(ArrayList<TopicFolder> topicFolderList, List<Group> groupList) {
        if (topicFolderList == null || topicFolderList.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        Group group = null;
        for (TopicFolder topicFolder : topicFolderList) {
            if (groupList != null && groupList.size() > 0) {
                for (int i=0; i<groupList.size(); i++){
                    // group is not reset between folders, so a later folder without its own match
                    // reuses the last matched group.
                    if(groupList.get(i).getId().equals(String.valueOf(topicFolder.getCircleId()))){
                        group = groupList.get(i);
                    }
                }
            }
            if (group != null) {
                Attachment attachment = AppRouter.getInstance().createFolderAttachment(topicFolder, group);
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
        }
        sendAttachments(attachments);
    }

    /**
     * Sends one attachment as a text message carrying its JSON. Course attachments with message
     * status 1 are appended and sent directly instead.
     */
    public void sendAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        // A course attachment without course data sends nothing.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) {
                return;
            } else {
                // Status 1 courses bypass the normal path: type 2 becomes plain text with title
                // and subtitle on separate lines, other types an attachment message.
                if (chatCourse.getMsgStatus() == 1) {
                    EMMessage message;
                    if (chatCourse.getType() == 2) {
                        String text = chatCourse.getTitle();
                        if (!TextUtils.isEmpty(chatCourse.getSubTitle())) {
                            text = text + ("\n" + chatCourse.getSubTitle());
                        }
                        message = MessageFactory.createTextMessage(chatId, text);
                    } else {
                        message = MessageFactory.createAttachmentMessage(chatId, attachment);
                        message.setChatType(isGroupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
                    }
                    // The message is appended to the conversation before the send, so it shows at
                    // once.
                    conversation.appendMessage(message);
                    GroupHelper.sendMessage(message);
                    stopVoicePlayback();
                    return;
                }
            }
        }
        // 红包检查是否有领取资格
        if (attachment.getAttachmentType() == 19) {
            // For type 19 a status request starts on executorService; the send below goes ahead
            // without waiting for it.
            String url = ApiUrls.getRedPacketStatusUrl(attachment.getId());
            PostTaskWithResult task = new PostTaskWithResult(
                    this, url, RedPacketPayStatusInfo.class,
                    new TaskCallback2() {
                        @Override
                        public void onPostExecute(Object object) {
                            TMsg tMsg = (TMsg) object;
                            if (tMsg.getResult() == 1) {
                                ((RedPacketPayStatusInfo) tMsg.getMsg()).getPayStatus();
                            }
                        }
                    });
            if (!executorService.isShutdown()) {
                task.executeOnExecutor(executorService, new String[0]);
            }
        }

        // postAttachment wraps the attachment as "[label]" text with its JSON in the "attachment"
        // attribute.
        postAttachment(attachment, JsonParser.getInstance().toJson(attachment), attachment.getTypeLabel());
    }

    /**
     * Loads one contact; an empty uid does nothing.
     */
    @Override
    public void loadContactPerson(String uid, ContactLoadCallback callback) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Set<String> uidSets = new HashSet<>();
        uidSets.add(uid);
        loadContactPersons(uidSets, callback);
    }

    /**
     * Loads contacts through ContactSyncManager; only the first result reaches the callback, and
     * empty results call nothing.
     */
    public void loadContactPersons(Set<String> uidSets, ContactLoadCallback callback) {
        if (uidSets == null || uidSets.isEmpty()) {
            return;
        }
        ContactSyncManager.getInstance(this).loadContacts(uidSets, new TaskCallback2() {
            @Override
            public void onPostExecute(Object object) {
                List<ContactPersonInfo> contactPersonInfos = (List<ContactPersonInfo>) object;
                if (contactPersonInfos == null || contactPersonInfos.isEmpty()) {
                    return;
                }
                if (callback != null) {
                    callback.onLoaded(contactPersonInfos.get(0));
                }
            }
        });
    }

    @Override
    public void showMessageMenu(View view, final EMMessage message, final Attachment attachment) {
        // No menu appears in batch mode.
        if (editMode) { // 非正常状态下，不显示菜单
            return;
        }
        inputMenu.hideKeyboard();
        inputMenu.hideFooterPanel();
        // The popup is stored in popupWindow so scrolling and stopVoicePlayback can dismiss it.
        final ChatPopupWindow menuPopup = new ChatPopupWindow(this);
        LinearLayout layout = (LinearLayout) menuPopup.getContentView().findViewById(R.id.llItems);
        popupWindow = menuPopup;
        menuPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        menuPopup.setOutsideTouchable(true);

        final EMMessage.Type msgType = message.getType();

        // 可选项
        List<PopupItemButton> items = new ArrayList<>();
        // Save to cloud is offered for cloud files and folders, video and voice attachments, and
        // image or voice messages.
        if ((attachment != null && (attachment.getAtt_clouddisk() != null || attachment.getAtt_cloudFolder() != null || attachment.getAtt_video() != null || attachment.getAtt_voice() != null)
                || msgType == EMMessage.Type.IMAGE || msgType == EMMessage.Type.VOICE)) {
            items.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        //语音转换为文字
        int translation = getVoiceToTextShowStatus(message.getMsgId());
        // To-text is offered for successful voice messages with length 60 or less that have no
        // transcript and no display status.
        if (msgType == EMMessage.Type.VOICE && message.status() == EMMessage.Status.SUCCESS) {
            EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
            if (translation == 0 && !isVoiceToText(message) && body.getLength() <= 60) {
                items.add(PopupItemButton.BUTTON_TO_TEXT);
            }
        }
        // isChat stays false for anything but plain text; it marks audio or video call records.
        boolean isChat = false;
        if (msgType == EMMessage.Type.TXT && attachment == null) {
            String shakeId = null;
            // getStringAttribute without a default throws when "expression_id" is absent; shakeId
            // then stays null.
            try {
                shakeId = message.getStringAttribute("expression_id");
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            //判断是否是音视频聊天的消息
            isChat = message.getBooleanAttribute("attChatCall", false);
            // Plain text that is neither an expression nor a call record gets copy, to-do and
            // forward.
            if (TextUtils.isEmpty(shakeId) && !isChat) {
                items.add(PopupItemButton.BUTTON_COPY);
                // 待办
                items.add(PopupItemButton.BUTTON_TODO);
                items.add(PopupItemButton.BUTTON_FORWARD);
            }
        } else {
            // Transcribed voice gets the same three items as text.
            if (isVoiceToText(message)) {
                items.add(PopupItemButton.BUTTON_COPY);
                // 待办
                items.add(PopupItemButton.BUTTON_TODO);
                items.add(PopupItemButton.BUTTON_FORWARD);
            } else {
                // Media attachments get to-do; forward follows canForward.
                if (isMediaAttachment(message, attachment)) {
                    items.add(PopupItemButton.BUTTON_TODO);
                }
                if (canForward(message, attachment)) {
                    items.add(PopupItemButton.BUTTON_FORWARD);
                }
            }
        }
        // 回复
        addReplyButton(message, items);
        // Recall is offered on own messages, to the owner, and to admins on ordinary members'
        // messages; only when sent successfully, not for type 19 and not for call records.
        if (message.direct() == EMMessage.Direct.SEND || isCurrentUserOwner() || isAtMe(message)) {
            if (!isChat) {
                if (message.status() == EMMessage.Status.SUCCESS &&
                        !(null != attachment && attachment.getAttachmentType() == 19)) { // 发送成功 则可以撤回
                    items.add(PopupItemButton.BUTTON_WITHDRAW);
                }
            }
        }
        // The reordering runs after reply and recall are added, so recall lands right before
        // forward.
        reorderPopupButtons(items);

        // 删除
        items.add(PopupItemButton.BUTTON_DELETE);
        // Edit is offered for images without a positive "gifFileSize", that is, not for GIFs.
        if(msgType == EMMessage.Type.IMAGE && message.getLongAttribute("gifFileSize", 0L)<=0){
            items.add(PopupItemButton.BUTTON_EDIT);
        }
        // Multi-select is offered only when forward is, since a batch can only be forwarded or
        // deleted.
        if (items.contains(PopupItemButton.BUTTON_FORWARD)) {
            items.add(PopupItemButton.BUTTON_MULTI_SELECT);
        }
        // Private reply is offered in groups on messages from other users.
        if (isGroupChat && !TextUtils.equals(message.getFrom(), AccountManager.getInstance().getAccount().getUid())) {
            items.add(PopupItemButton.BUTTON_REPLY_PERSON);
        }

        // Each item gets its label and action in list order; items without a case are skipped.
        for (int i = 0; i < items.size(); ++i) {
            PopupItemButton button = items.get(i);
            switch (button) {
                case BUTTON_COPY:
                    menuPopup.addItem(R.string.topiclist_code_Copy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyMessage(ChattingActivity.this, message);
                        }
                    });
                    break;
                case BUTTON_TODO:
                    menuPopup.addItem(R.string.pcenter_notice_daiban, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addToTodo(ChattingActivity.this, message, attachment);
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    menuPopup.addItem(R.string.save_to_cloud, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveToCloud(ChattingActivity.this, message, attachment);
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    menuPopup.addItem(R.string.grouplist_forward, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardMessage(ChattingActivity.this, message, attachment);
                        }
                    });
                    break;
                case BUTTON_DELETE:
                    menuPopup.addItem(R.string.common_menu_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMessage(ChattingActivity.this, message);
                        }
                    });
                    break;
                case BUTTON_WITHDRAW:
                    menuPopup.addItem(R.string.message_notice_recall, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            withdrawMessage(ChattingActivity.this, message);
                        }
                    });
                    break;
                case BUTTON_TO_TEXT:
                    // The to-text label shows "hide" when the display status is 1.
                    menuPopup.addItem(translation == 1 ? R.string.convert_to_text_hide : R.string.convert_to_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            convertVoiceToText(ChattingActivity.this, message);
                        }
                    });
                    break;
                case BUTTON_EDIT:
                    menuPopup.addItem(R.string.edit, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Edit calls updateMessageAsync with cancelQuote true.
                            updateMessageAsync(message, true);
                        }
                    });
                    break;
                case BUTTON_MULTI_SELECT:
                    menuPopup.addItem(R.string.multi_select, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startMultiSelect(ChattingActivity.this, message, attachment);
                        }
                    });
                    break;
                case BUTTON_REPLY:
                    menuPopup.addItem(R.string.pcenter_letter_reply, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyMessage(ChattingActivity.this, message);
                        }
                    });
                    break;
                case BUTTON_REPLY_PERSON:
                    menuPopup.addItem(R.string.message_tip_reply_person, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyToSender(ChattingActivity.this, message);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // prepare lays out the items before showing; the popup points according to whether the
        // message was received, and DialogHelper keeps track of it.
        menuPopup.prepare();
        // Received messages pass true so the popup lines up on their side.
        menuPopup.showAtView(view, message.direct() == EMMessage.Direct.RECEIVE);
        DialogHelper.getInstance().register(menuPopup);
    }

    /**
     * 编辑已加载的消息
     */
    @Override
    public void updateMessageAsync(EMMessage message, boolean cancelQuote){
        // Updates a loaded message through MessageSender on executorService, with the second
        // loading view shown meanwhile.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                messageSender.updateMessage(message, cancelQuote);
                return null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Void value) {
                super.onPostExecute(value);
                // Nothing is touched after destruction.
                if( ActivityUtil.isDestroyed(ChattingActivity.this))
                    return;
                loadingView2.setVisibility(View.GONE);
            }
        };
        if (!executorService.isShutdown())
            task.executeOnExecutor(executorService);
    }

    /**
     * Adds reply just before forward when forward is present, else at the end; call records get
     * none.
     */
    private void addReplyButton(EMMessage message, List<PopupItemButton> items) {
        //音视频聊天消息不可回复
        final boolean isChatMsg = message.getBooleanAttribute("attChatCall", false);
        // Audio or video call records cannot be replied to.
        if (isChatMsg) {
            return;
        }
        if (items.contains(PopupItemButton.BUTTON_FORWARD)) {
            int index = items.indexOf(PopupItemButton.BUTTON_FORWARD);
            items.add(index, PopupItemButton.BUTTON_REPLY);
        } else
            items.add(PopupItemButton.BUTTON_REPLY);
    }
    public static final int REQUEST_CODE_MEDIA_SELECT = 65321;
    public static final int REQUEST_CODE_MEDIA_INFO = 65337;

    /**
     * Menu for a shown transcript: copy the text, or hide it again through toggleVoiceToText.
     */
    @Override
    public void showMessageMenu(View v, final EMMessage msg, final String text) {
        MessageMenuPopup menuPage = new MessageMenuPopup(
                this);

        menuPage.addItem(com.elnoren.mobile.R.string.topiclist_code_Copy,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChattingActivity.copyTextAction(ChattingActivity.this, text);
                    }
                });

        menuPage.addItem(com.elnoren.mobile.R.string.convert_to_text_hide, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChattingActivity.processMessage(ChattingActivity.this, msg);
            }
        });

        menuPage.build();
        // Received messages pass true to showAt, as in the main menu.
        boolean showFlag = msg.direct() == EMMessage.Direct.RECEIVE;
        menuPage.showAt(v, showFlag);
        DialogHelper.getInstance().register(menuPage);
    }

    /**
     * 判断消息是否为多媒体类型附件
     */
    private boolean isMediaAttachment(EMMessage msg, Attachment att) {
        // Attachment types 8 and 2 count as media here.
        if (null != att && (att.getAttachmentType() == 8 || att.getAttachmentType() == 2)) {
            return true;
        }
        return false;
    }

    /**
     * Wraps a body with its type and opens the message share screen.
     */
    private void sendMessageBody(EMMessage.Type type, EMMessageBody emMessageBody) {
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(type);
        chatMessageBody.setMessageBody(emMessageBody);
        openMessageForward(chatMessageBody);
    }


    /**
     * Single body as a one-element list.
     */
    public void openMessageForward(ChatMessageBody chatMessageBody) {
        ArrayList<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
        chatMessageBodyList.add(chatMessageBody);
        openMessageForward(chatMessageBodyList);
    }

    /** The chosen messages are forwarded: each body in the list, the first also on its own. */
    public void openMessageForward(ArrayList<ChatMessageBody> chatMessageBodyList) {
        // The share screen gets chat as both source and target and the forward-message mode.
        Intent intent = new Intent(ChattingActivity.this, MessageShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstants.ARG_FROM, AppConstants.FROM_CHAT);
        bundle.putInt(AppConstants.ARG_TARGET, AppConstants.FROM_CHAT);
        bundle.putInt(AppConstants.ARG_MODE, AppConstants.MODE_FORWARD_MESSAGE);
        bundle.putParcelableArrayList("chatMessageBodyList", chatMessageBodyList);
        // The first body is passed both in the list and on its own, under separate keys.
        bundle.putParcelable("EMMessageBody", chatMessageBodyList.get(0));
        bundle.putBoolean("choiceModel", false);
        intent.putExtras(bundle);
        ActivityStarter.start(this, intent);
    }


    /**
     * 判断会话列表数据是否正确
     */
    public static boolean isConversationValid(ChatSession groupInfo) {

        // Accepts null and an empty request id. Any other request id must end with "_" plus the
        // session id: "abc_42" with session 42 passes and "abc_7" fails.
        if (groupInfo == null) {
            return true;
        }
        // 非空的reuqstId须以"_"加会话标识结尾
        if (!"".equals(groupInfo.getRequestId())) {

            // The check uses endsWith, so anything before the last "_" is ignored.
            if (!groupInfo.getRequestId().endsWith("_" + groupInfo.getSessionId())) {
                return false;
            }

        }
        return true;
    }

    /**
     * Sends a "[text]" message with the attachment JSON under "attachment"; invalid JSON is
     * printed and the message goes out without it.
     */
    public void sendAttachment(Attachment attachment, String attachment12, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The visible body is the label in brackets, for example "[文件]" for a label "文件".
        EMTextMessageBody body = new EMTextMessageBody("[" + text + "]");
        message.addBody(body);

        try {
            JSONObject attachment2 = new JSONObject(attachment12);
            message.setAttribute("attachment", attachment2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes through the muted and cast checks in sendMessageWithAttachment.
        sendMessageWithAttachment(message, attachment, false);
    }

    /**
     * Inserts a mention in groups; a restricted group allows it only for the owner.
     */
    @Override
    public void onContactSelected(ContactPersonInfo contactPersonInfo) {
        if (isGroupChat) {
            if (!GroupHelper.isRestricted(groupInfo.getGroupId()) || isCurrentUserOwner()) {
                inputMenu.insertMention(contactPersonInfo);
            }
        }
    }

    /**
     * Turns a video placeholder into the real message once its upload is done. The placeholder
     * must exist and belong to this chat through "to_chat".
     */
    @Override
    public void sendVideoMessage(VideoSendHelper.VideoItem vm, Attachment att) {
        if (TextUtils.isEmpty(vm.getMessageId())) {
            return;
        }
        String msgId = vm.getMessageId();
        // The placeholder is looked up by id in this conversation.
        EMMessage placeHolderMsg = conversation.getMessage(msgId, true);
        if (placeHolderMsg == null) {
            return;
        }
        String chatId = placeHolderMsg.getStringAttribute("to_chat", null);
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        // A video started in another chat is left to that chat's screen.
        if (!TextUtils.equals(chatId, this.chatId)) {
            return;
        }
        // The temporary attributes are blanked so the message no longer counts as a placeholder.
        placeHolderMsg.setAttribute("to_chat", "");
        placeHolderMsg.setAttribute("temp_video_path", "");
        String attJsonStr = JsonParser.getInstance().toJson(att);
        try {
            JSONObject jsonAtt = new JSONObject(attJsonStr);
            placeHolderMsg.setAttribute("attachment", jsonAtt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The placeholder itself is sent with the attachment attached.
        sendMessageWithAttachment(placeHolderMsg, att, false);
    }

    @Override
    public void sendVideoPlaceholder(VideoSendHelper.VideoItem vm) {
        // Creates a placeholder only for a video without a message id; an item that already has
        // one is left alone.
        if (TextUtils.isEmpty(vm.getMessageId())) {
            EMMessage placeHolderMsg = EMMessage.createTxtSendMessage("[视频]", chatId);
            placeHolderMsg.setAttribute("temp_video_path", vm.getVideoPath());
            placeHolderMsg.setAttribute("to_chat", chatId);
            GroupHelper.saveMessage(placeHolderMsg);
            // The new message id is stored in the item so sendVideoMessage can find the
            // placeholder later.
            vm.setMessageId(placeHolderMsg.getMsgId());
            messageSender.refresh();

        }
    }

    @Override
    public void onVideoDeleted(VideoSendHelper.VideoItem vm) {
    }

    @Override
    public void showVideoToast(VideoSendHelper.VideoItem vm, String s) {
        if (ImageLoader2.isDestroyed(this)) {
            return;
        }
        if (!TextUtils.isEmpty(s)) {
            ToastUtils.show(this, s);
        }
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    /**
     * Action 0 sends a voice message with its transcript, 1 without, and any other action sends
     * the text. The duration is in ms: 12500 gives "12".
     */
    @Override
    public void onAttachmentSent(int actionId, File output, final String text, long duration) {
        if (actionId == 0) {
            sendVoice(output, "" + duration / 1000L, text);
        } else if (actionId == 1) {
            sendVoice(output, "" + duration / 1000L, null);
        } else {
            sendText(text, null);
        }
    }

    /**
     * 加入直播
     */
    public void joinLive(ChatLiveInfo2 chatLiveInfo) {
        // Builds live parameters from the chosen live and joins it: no running live opens the
        // room; state 1 either warns that the same stream is already playing or switches the
        // player; other states restore the running live.
        LiveParams liveParams = new LiveParams();
        liveParams.setPuid(Integer.parseInt(chatLiveInfo.getPuid()));
        liveParams.setStreamName(chatLiveInfo.getStreamName());
        liveParams.setVdoid(chatLiveInfo.getVdoid());
        liveParams.setPushUrl(chatLiveInfo.getPushUrl());
        liveParams.setViewerName(chatLiveInfo.getViewerName());
        liveParams.setPullUrl(chatLiveInfo.getPullUrl());
        liveParams.setChatRoomId(chatLiveInfo.getChatRoomId());
        liveParams.setLiveTitle(chatLiveInfo.getLiveTitle());
        liveParams.setLiveIntroduce(chatLiveInfo.getLiveIntroduce());
        liveParams.setIconUrl(chatLiveInfo.getIconUrl());
        liveParams.setUserName(chatLiveInfo.getUserName());

        // The JSON is what openLiveRoom parses back.
        String liveParamsJson = JsonParser.getInstance().toJson(liveParams);

        //        判断当前是否有直播
        if (!LiveSessionHelper.hasLive()) {//没有直播
            openLiveRoom(liveParamsJson, null);
            ContactPersonInfo curUser = new ContactPersonInfo();
            curUser.setName(chatLiveInfo.getUserName());
            curUser.setPic(chatLiveInfo.getIconUrl());
        } else {//有直播
            // State 1 compares with the player's current parameters through equals.
            if (LiveSessionHelper.getState() == 1) {
                // 获取当前正在观看的流信息
                LiveParams oldParams = LiveSessionManager.getInstance().getPlayer().getLiveParams();
                // 若是当前正在观看的流，提示"此直播正在观看"
                if (liveParams.equals(oldParams)) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                    dialog.setMessage("此直播正在观看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    // Switching failures are logged under "live_tag" and nothing else happens.
                    try {
                        LiveSessionManager.getInstance().getPlayer().play(
                                liveParams,
                                liveParams.getLiveTitle());
                    } catch (LiveException e) {
                        Logger.error("live_tag", Log.getStackTraceString(e));
                    }
                }
            } else {
                // Any other state restores the existing live session instead of joining.
                LiveSessionHelper.restoreLive(this);
            }

        }

    }

    /**
     * Opens the circle's folder by circle id and name; null is ignored.
     */
    private void shareCircle(GroupChatInfo chatInfo) {
        if (chatInfo == null) {
            return;
        }
        FolderNavigator.open(this, "" + chatInfo.getCircleId(), null, chatInfo.getCircleName());
    }

    /**
     * Upload result for a saved file: shows success or the server message, then deletes the local
     * copy.
     */
    public class FileSaveCallback implements FileUploader.Callback {

        public File file;

        public FileSaveCallback(File file) {
            this.file = file;
        }

        @Override
        public void onSaveResult(Result result) {
            // A finishing activity, an empty result or no body return early, and the file is kept
            // in those cases.
            if (ChattingActivity.this.isFinishing()) {
                return;
            }
            if (null == result) {
                return;
            }
            String jsonStr = result.getRawData();
            if (StringUtils2.isEmpty(jsonStr)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                // "result" true means saved; otherwise a non-empty "msg" is shown.
                boolean stateOK = json.optBoolean("result");
                String errorMsg = json.optString("msg");
                if (stateOK) {
                    ToastUtils.show(ChattingActivity.this, "保存成功");
                } else {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show(ChattingActivity.this, errorMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The temporary copy is deleted after a result has been handled.
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public void onLoadProgress(int progress, int total) {
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * Rebuilds a text message from server history and inserts it into the conversation; returns
     * null for image or voice entries.
     */
    private EMMessage convertHxMessage(HxMessage hxMessage) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(hxMessage.getImg_url()) && TextUtils.isEmpty(hxMessage.getVoice_url())) {
            EMMessage msg = null;
            // Messages from the current user become sent messages to chatId; others become
            // received ones addressed to chatId in groups or to the user's uid in single chats.
            if (TextUtils.equals(uid, "" + hxMessage.getTuid())) {
                msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                msg.setTo(chatId);
            } else {
                msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                if (isGroupChat) {
                    msg.setTo(chatId);
                } else {
                    msg.setTo(uid);
                }
            }
            if (isGroupChat) {
                msg.setChatType(EMMessage.ChatType.GroupChat);
            } else {
                msg.setChatType(EMMessage.ChatType.Chat);
            }
            msg.setFrom("" + hxMessage.getTuid());
            // Server id and time are kept, and the message is marked acknowledged and read, so it
            // does not count as unread.
            msg.setMsgId(hxMessage.getHx_msg_id());
            msg.setMsgTime(hxMessage.getMsg_time());
            msg.setAcked(true);
            msg.setUnread(false);

            EMTextMessageBody body = new EMTextMessageBody(hxMessage.getContent());

            // Each ext key is tried as boolean, then long, then string; the first that works is
            // stored. For example {"a":true,"b":12,"c":"x"} gives a boolean, a long and a string.
            if (!TextUtils.isEmpty(hxMessage.getExt())) {
                try {
                    JSONObject ext = new JSONObject(hxMessage.getExt());
                    Iterator<String> iterator = ext.keys();
                    // 依次尝试按布尔、长整型、字符串写入扩展属性
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            msg.setAttribute(key, ext.getBoolean(key));
                        } catch (JSONException e) {
                            try {
                                msg.setAttribute(key, ext.getLong(key));
                            } catch (JSONException e2) {
                                try {
                                    msg.setAttribute(key, ext.getString(key));
                                } catch (JSONException e3) {

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            msg.addBody(body);
            // The message is inserted by its time rather than appended at the end.
            conversation.insertMessage(msg);
            return msg;
        }
        return null;
    }

    /**
     * Read count in groups as "has read" plus N/M; "" without group info.
     */
    @Override
    public String getReadStatus(EMMessage msg) {
        if (groupInfo == null) {
            return "";
        }
        // users.size() is the total and getReadUserCount the readers, for example 3/10.
        MsgReadUsers users = ReadStatusManager.getInstance().getReadUsers(msg);
        return getString(com.elnoren.mobile.R.string.has_read) + users.getReadUserCount() + "/" + users.size();
    }

    /**
     * 消息转发
     *
     * @param type 转发模式
     * @param sd 原始数据
     * @param at 消息附件信息
     */
    public void forwardMessage(int type, SourceData sd, ArrayList<Attachment> at, int intentFlag) {
        // Opens ForwardActivity with source data, mode and attachments; the request code is passed
        // through.
        Intent intent = new Intent(this, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sd);
        bundle.putInt("forwardMode", type);
        bundle.putParcelableArrayList("attachments", at);
        intent.putExtras(bundle);
        startActivityForResult(intent, intentFlag);
    }

    /**
     * Returns [tip, button] string ids: not followed gives the "each" pair, followed but not a
     * friend gives the "other" pair, and both true gives [0, 0].
     */
    private int[] getAttentionTips(boolean isFriend, boolean isAttention) {
        int commonTip = 0;
        int event = 0;
        if (!isAttention) {
            commonTip = com.elnoren.mobile.R.string.attention_each_tip;
            event = com.elnoren.mobile.R.string.attention_ask;
        } else {
            if (!isFriend && isAttention) {
                commonTip = com.elnoren.mobile.R.string.attention_other_tip;
                event = com.elnoren.mobile.R.string.attention_other_btn;
            }
        }
        return new int[]{commonTip, event};
    }

    public void onInputExpanded() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onInputCollapsed() {
    }

    public void onInputCleared() {
    }

    // The members below are called by the pieces above but were defined in none of them.

    @Override
    public void onPanelVisibilityChanged(int state) {
        // State 0 applies the input state again after 500 ms.
        if (state == 0) {
            scrollToBottomDelayed(false);
        }
    }

    /**
     * A recording is sent as a voice message without a transcript.
     */
    public void sendFileMessage(File file, String length) {
        sendVoice(file, length, null);
    }

    public static void handleAudioBecomingNoisy(ChattingActivity activity) {
        activity.stopVoicePlayback();
    }

    public static void invokeSendCloudFiles(ChattingActivity activity, List<CloudDiskFile1> files) {
        activity.sendCloudDiskFiles(files);
    }

    public static void invokeSendResources(ChattingActivity activity, List<Resource> resources) {
        activity.sendResourceList(resources);
    }

    public static void invokeSendImage(ChattingActivity activity, String path) {
        activity.sendImage(new File(path), false);
    }

    /**
     * Goes straight to onGroupLoaded, so null is ignored there.
     */
    public void setupGroup(EMGroup group) {
        onGroupLoaded(group);
    }

    public ContactPersonInfo findContactPerson(String uid) {
        return chatHelper2.getContactPerson(uid);
    }

    public static TextView getUnreadCountView(ChattingActivity activity) {
        return activity.newMsgCountView;
    }

    /**
     * Lazily resolved conversation, see getConversation2.
     */
    public EMConversation getCurrentConversation() {
        return getConversation2();
    }

    /**
     * Opens the map picker.
     */
    public void sendLocation() {
        openLocationPicker();
    }

    public boolean isGroupChatFlag() {
        return isGroupChat;
    }

    /** Back from the app's settings: the location is asked for again. */
    public void handleReloadResult() {
        requestLocationPermission();
    }

    /** The chosen messages of the batch edit are forwarded. */
    public void showOptionsMenu() {
        // Greys the buttons, then collects each chosen message's type and body by id for the share
        // screen; openMessageForward needs at least one entry.
        setForwardEnabled(0);
        ArrayList<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
        for (MessageForwardInfo messageForwardInfo : ForwardManager.getInstance().getForwardList()) {
            // Messages are read again from the chat manager by id.
            EMMessage message = EMClient.getInstance().chatManager().getMessage(messageForwardInfo.getMsgId());
            ChatMessageBody chatMessageBody = new ChatMessageBody();
            chatMessageBody.setType(message.getType());
            chatMessageBody.setMessageBody(message.getBody());
            chatMessageBodyList.add(chatMessageBody);
        }
        openMessageForward(chatMessageBodyList);
    }

    public void refreshHeader() {
        refreshTitle();
    }

    public void updateGroupViews() {
        detailButton.setVisibility(View.VISIBLE);
    }

    /** Shows the group's community title after the delay. */
    public void loadGroupChatInfo(final GroupChatInfo info, long delay) {
        if (info == null) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The info is stored first, because showCommunityChatTitle reads it back by
                // chatId.
                GroupChatInfoStore.put(info);
                showCommunityChatTitle();
            }
        }, delay);
    }

    /**
     * The resend flag reaches MessageSender.
     */
    public boolean doSendMessage(EMMessage message, boolean resend) {
        return sendMessage3(message, resend);
    }

    public void resetInput() {
        inputMenu.clearInput();
    }

    public String getDisplayTitle() {
        return chatName;
    }

    public void hideEmptyView() {
        hideTipView();
    }

    /**
     * Forwards by message type.
     */
    public void shareText(EMMessage message) {
        forwardMessage(message);
    }

    /**
     * Opens web page C.
     */
    public void openVoteEditor() {
        openWebViewerPageC();
    }

    /**
     * Marks the conversation read.
     */
    public void onChatPaused() {
        markConversationRead();
    }

    /**
     * Saves the current input as the draft.
     */
    public void resetInputState() {
        restoreInputState();
    }

    /**
     * Sends the attachment wrapped as "[label]" text.
     */
    public void postAttachment(Attachment attachment, String json, String label) {
        sendAttachment(attachment, json, label);
    }

    /**
     * Same rules as sendTextMessage: blank text is refused.
     */
    public boolean sendText(String text, ChatMsgReply reply) {
        return sendTextMessage(text, reply);
    }

    public static void openUploadFileManagerFrom(ChattingActivity activity) {
        activity.openFileManager();
    }

    /**
     * Counts one received message; returns the value before counting.
     */
    public static int getAndIncrementUnreadCounter(ChattingActivity activity) {
        return incrementUnreadCount(activity);
    }

    /**
     * Rebuilds the list through MessageSender.
     */
    public void refreshMessageList() {
        messageSender.refresh();
    }

    /** Sends the live stream handed in (its attachment JSON) to the chat. */
    public void sendLiveMessage(String liveData) {
        // Only JSON that parses into an Attachment is sent.
        Attachment attachment = JsonParser.getInstance().fromJson(liveData, Attachment.class);
        if (attachment != null) {
            sendAttachment(attachment);
        }
    }

    /**
     * Clears the conversation's loaded messages when one exists and always refreshes.
     */
    public static void clearChatHistory(ChattingActivity activity) {
        if (activity.conversation != null) {
            activity.conversation.clear();
        }
        activity.messageSender.refresh();
    }

    /**
     * Opens the app details settings page with code 16529.
     */
    public static void openAppSettingsFrom(ChattingActivity activity) {
        invokeOpenAppSettings(activity);
    }

    /**
     * Ends the recording through finishRecording.
     */
    public static void resumePendingAction(ChattingActivity activity) {
        invokeFinishRecording(activity);
    }

    /**
     * See loadHistoryMessages; true asks the caller to refresh.
     */
    public static boolean loadHistoryMessagesFrom(ChattingActivity activity) {
        return invokeLoadHistoryMessages(activity);
    }

    public static String getTitleText(ChattingActivity activity) {
        return activity.chatName;
    }

    /**
     * Forwards a local picture through ForwardActivity.
     */
    public static void sendText(ChattingActivity activity, String path, String imgUrl) {
        activity.sendLocalPicture(path, imgUrl);
    }

    /**
     * Copies into the images folder with a timestamped name.
     */
    public static File copyFileToChat(ChattingActivity activity, File file) {
        return activity.copyToImageFolder(file);
    }

    public static GroupMemberProvider getMemberProvider(ChattingActivity activity) {
        return activity.atManager;
    }

    public static void refreshMessageListFrom(ChattingActivity activity) {
        activity.refreshMessageList();
    }

    public static String getDraftText(ChattingActivity activity) {
        return savedMessageOf(activity);
    }

    public static String getDraftReplyJson(ChattingActivity activity) {
        return savedReplyMessageOf(activity);
    }

    /**
     * Sends the attention message.
     */
    public static void sendAttentionMessageFrom(ChattingActivity activity) {
        invokeSendAttentionMessage(activity);
    }

    /**
     * Copies text or transcript.
     */
    public static void copyMessage(ChattingActivity activity, EMMessage message) {
        activity.showMessageText(message);
    }

    /**
     * Only shows a toast with the to-do label.
     */
    public static void addToTodo(ChattingActivity activity, EMMessage message, Attachment attachment) {
        ToastUtils.show(activity, activity.getString(R.string.pcenter_notice_daiban));
    }

    /**
     * Saves the attachment to a cloud disk folder the user picks.
     */
    public static void saveToCloud(ChattingActivity activity, EMMessage message, Attachment attachment) {
        activity.chooseCloudDiskAndForward(attachment);
    }

    /**
     * Opens the recall confirmation.
     */
    public static void withdrawMessage(ChattingActivity activity, EMMessage message) {
        activity.showRecallDialog(message);
    }

    /**
     * Starts transcription directly, without the toggle.
     */
    public static void convertVoiceToText(ChattingActivity activity, EMMessage message) {
        activity.transcribeVoice(message);
    }

    /**
     * Adds the message to the shared selection, enters batch mode and enables the buttons with the
     * selection size.
     */
    public static void startMultiSelect(ChattingActivity activity, EMMessage message, Attachment attachment) {
        ForwardManager.getInstance().getForwardList().add(new MessageForwardInfo(message.getMsgId()));
        activity.setVoiceMode(true);
        activity.setForwardEnabled(ForwardManager.getInstance().getForwardList().size());
    }

    /**
     * Private reply to the sender.
     */
    public static void replyToSender(ChattingActivity activity, EMMessage message) {
        activity.replyMessage(message);
    }

    /**
     * Shows a quote of the message in the input.
     */
    public static void replyMessage(ChattingActivity activity, EMMessage message) {
        activity.shareMessageToChat(message);
    }

    /**
     * Attachment to ForwardActivity, otherwise forwarding by type.
     */
    public static void forwardMessage(ChattingActivity activity, EMMessage message, Attachment attachment) {
        activity.shareMessage(message, attachment);
    }

    /**
     * The video flag is not used; both calls go through checkFollowStatus.
     */
    public static void startCall(ChattingActivity activity, boolean video) {
        activity.checkFollowStatus();
    }

    /**
     * label and extra are not passed on; the file goes out as a plain file message.
     */
    public void sendFile(File file, String label, Object extra) {
        sendFile(file);
    }

    private void shareAttachment(Attachment attachment) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        // Mode 1 with no source data and request code 0.
        forwardMessage(1, null, attachments, 0);
    }

    /**
     * Refreshes the title.
     */
    public void refreshState() {
        refreshTitle();
    }

    /**
     * Enters batch mode with this message.
     */
    public void handleMessageAttachment(EMMessage message, Attachment attachment) {
        sendAttachmentMessage(message, attachment);
    }

    /**
     * Sends the first string as a file path.
     */
    public void handleTextPair(String first, String second) {
        sendFileByPath(first, second);
    }

    /**
     * Copies into the images folder.
     */
    public File prepareFile(File file) {
        return copyToImageFolder(file);
    }

    /**
     * Forwards attachment or message.
     */
    public void sendAttachmentOrText(EMMessage message, Attachment attachment) {
        sendMessageWithAttachment(message, attachment);
    }

    /**
     * Uploads the file to a cloud folder the user picks.
     */
    public void saveFile(File file) {
        uploadToCloudDisk(file);
    }

    /**
     * Sends text with an optional quote.
     */
    public boolean sendMessage(String content, ChatMsgReply reply) {
        return sendTextMessage(content, reply);
    }

    /** Plays the live stream of the JSON in the chat. */
    public void startLive(String liveJson) {
        // Opens the live room from JSON without a title.
        openLiveRoom(liveJson, null);
    }

    public void startFragment(Intent intent) {
        startActivity(intent);
    }

    /** The chat came back to the front. */
    public void onChatResumed() {
        // Marks the conversation read.
        markConversationRead();
    }

    /** The chat screen closes. */
    public void onChatDestroyed() {
    }

    /**
     * Contact lookup through AttentionManager.
     */
    public ContactPersonInfo getContactPerson(String uid) {
        return findContactPerson(uid);
    }

    /**
     * Shows the detail button.
     */
    public void showDetailButton() {
        detailButton.setVisibility(View.VISIBLE);
    }

    /** Whether the message came in this chat. */
    public boolean isMessageFromCourse(EMMessage message) {
        // Same test as isCurrentConversation.
        return isCurrentConversation(message);
    }

    /**
     * Refreshes the title.
     */
    public void refreshTitle2() {
        refreshTitle();
    }
}
