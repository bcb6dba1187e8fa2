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
import app.base.storage.FileManager;
import app.base.cache.ImageCacheUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.study.contact.data.cache.AttentionManager;
import app.study.media.MediaManager;
import app.net.ApiUrls;
import app.study.mobile.base.ActivityLauncher;
import app.study.mobile.base.BaseChatActivity;
import app.study.mobile.cast.CastStateChecker;
import app.study.mobile.cast.LiveLauncher;
import app.study.mobile.chat.ChatItem;
import app.study.mobile.chat.ChatSettingsCallback;
import app.study.mobile.chat.info.GroupChatInfo;
import app.study.mobile.chat.manager.ChatEvents;
import app.study.mobile.chat.manager.ChatItemManager;
import app.study.mobile.chat.manager.ChatMenuManager;
import app.study.mobile.chat.manager.ChatRecordManager;
import app.study.mobile.chat.manager.ChatStateManager;
import app.study.mobile.chat.manager.GroupEvents;
import app.chat.group.GroupHelper;
import app.study.mobile.chat.manager.MessageSender;
import app.study.mobile.chat.ui.ChatAdapter;
import app.study.mobile.chat.ui.ChatCallback;
import app.chat.input.ChatFooterFragment;
import app.chat.input.ChatInputCallback;
import app.study.mobile.chat.ui.ChatPanel;
import app.study.mobile.chat.view.ChatViewController;
import app.study.mobile.chat.voice.VoiceToTextManager;
import app.study.mobile.common.ConversationMode;
import app.study.mobile.common.ThreadPools;
import app.study.mobile.common.popup.SortPopupWindow;
import app.study.mobile.group.select.GroupSelectHelper;
import app.study.mobile.live.LiveStateChecker;
import app.study.mobile.meeting.AvMeetingLauncher;
import app.study.mobile.meeting.MeetingCallback;
import app.study.mobile.note.select.NoteSelectActivity;
import app.study.mobile.resource.ResourceSelector;
import app.study.mobile.tools.FeatureHelper;
import app.study.select.holder.MultiSelectHolder;
import app.study.select.holder.TopicSelectHolder;
import e.f0.a.c_2;
import j.a.v0.g_2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 聊天主页
*/
public class ChattingActivity extends BaseChatActivity
        implements View.OnClickListener, ChatInputCallback, EMCallBack, ChatCallback, AbsListView.OnScrollListener
        , GroupEvents.Listener, ChatFooterFragment.ChatFooterListener, SensorEventListener, ChatEvents.Listener
        , ChatSettingsCallback {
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

    public static boolean sIsInForeground;
    /**
     * The highest voice level the recorder reports, which the record window displays halved.
     */
    public static final int MAX_VOICE_LEVEL = 21;
    /**
     * Recording limit in seconds: 60 × 6 = 360, which is six minutes.
     */
    public static final int MAX_RECORD_SECONDS = 60 * 6;

    public static final String LIVE_IMGROUP_ID_KEY = "sp_live_imgroup_id";
    public static final String LIVE_ANCHOR_ID_KEY = "sp_live_anchor_id";
    public static final String LIVE_CHAT_ID_KEY = "sp_live_chat_id";
    public static final String LIVE_INFO_KEY = "sp_live_info";
    public static final String LIVE_COURSE_INFO_KEY = "sp_live_course_info";

    public static final int REQUEST_CODE_SHARE_FILE = 0xff04;
    public static final int REQUEST_CODE_SHARE_IMAGE = 0xff05;
    public static final int REQUEST_CODE_4091 = 0x4091;
    public static PowerManager.WakeLock wakeLock;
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

    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    public TextView countView;
    public SharedPreferences sharedPreferences;
    public ChatPanel chatPanel;
    public View headerView;
    public ChatViewController chatViewController;
    public LiveController liveController;
    public AttentionManager chatHelper2;
    public FeatureHelper featureHelper;
    public ChatStateManager chatStateManager;
    public List<String> atMeList;
    public ChatRecordManager chatRecordManager;
    public AudioManager audioManager;
    public int chatMode;
    public SensorManager sensorManager;
    public Sensor sensor;
    public ChatMenuManager chatMenuManager;
    public GroupHelper groupHelper;
    public boolean editMode;
    public ViewGroup batchEditLayout;
    public TextView deleteButton;
    public MessageSender messageSender;
    public TextView forwardButton;
    public View bottomBar;
    public ScreenCastController screenCastController;
    public c_2 permissionHelper;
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
    public String chatId;
    public ChatAdapter chatAdapter;
    public EMConversation conversation;
    public VoiceRcdWindow voiceRecordWindow;
    public MediaManager mediaManager; // 录音器
    public Button voiceButton;
    public Button moreButton;
    public PopupWindow attachmentWindow;
    public View loadingView;
    public EmConversationCache conversationCache;
    public View maskView;
    public boolean isGroupChat = false;
    public int newMessageCount = 0;
    public int scrollPosition = 0;
    public Handler mainHandler = new Handler();
    public Handler voiceLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The recorder reports levels on a scale twice as fine as the window shows, so
            // message.what is halved before display: a level of 20 becomes 10, and the highest
            // level, 21, becomes 10 by integer division.
            getVoiceRcdWindow(ChattingActivity.this).setVoiceLevel(message.what / 2);
        }
    };
    public Handler messageHandler = new ChatMessageHandler();
    /**
     * A fixed pool of three threads owned by this activity, separate from the shared static
     * backgroundExecutor.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(3);
    public boolean firstResume = true;
    public boolean isFromNotification = false;
    public boolean isLoading = false;
    public List<ChatItem> chatItems = new ArrayList<>();
    public long createTime = System.currentTimeMillis();
    public int loadCount = 0;
    public boolean noisyReceiverRegistered = false;

    private void checkPlaybackPermission() {
        LiveLauncher.start(ChattingActivity.this, new LiveLauncher.LiveCallback() {
            @Override
            public void onConfirm() {
                ChattingActivity.this.openAttachmentPicker();
            }
        });
    }

    private boolean isScreenCastActive() {
        return CastStateChecker.isActive(this, false);
    }

    /**
     * An empty path returns an empty string without copying. If the copy fails, the cache path is
     * still returned even though the file may not exist, so the result does not prove the copy
     * succeeded.
     */
    private String copyFileToCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String destPath = "";
        try {
            destPath = ImageCacheUtils.getCachePath(path);
            File destFile = new File(destPath);
            File srcFile = new File(path);
            ImageLoader2.copy(srcFile, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return destPath;
    }

    private void showAttachmentPicker() {
        SortPopupWindow popupWindow = new SortPopupWindow();
        popupWindow.show(this, buildFileSourceOptions());
        popupWindow.setAnchorView(titleView);
        popupWindow.setListener(new SortPopupWindow.SortPopupListener() {
            @Override
            public void onSelect(String item) {
                // Options are matched by their localized label text, so they must match the
                // strings built in buildFileSourceOptions.
                if (StringUtils2.isEqual(item
                        , getResources().getString(R.string.pupop_window_local_file))) {
                    openUploadFileManagerFrom(ChattingActivity.this);
                } else if (StringUtils2.isEqual(item
                        , (getResources().getString(R.string.pc_file)))) {
                    refreshChat(ChattingActivity.this);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The tip message is a text message whose body is a single space, and its content travels in
     * the chatMessageTip attribute. If JSON conversion fails, the message is still built without
     * that attribute.
     */
    private EMMessage createTipMessage(String tip) {
        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(tip);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(" ");
        try {
            String json = JsonParser.getInstance().toJson(chatMessageTip);
            message.setAttribute("chatMessageTip", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(AccountManager.getInstance().getCurrentUser().getUid());
        message.setTo(chatId);
        // The chat type follows isGroupChat, so this must be set correctly before any tip is
        // created.
        message.setChatType(isGroupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    /**
     * 完成会议准备动作获取添加会议码Attachment，成功后进行消息分发
     */
    private void fetchMeetingAttachment() {
        // The loading view is shown until the meeting attachment arrives or fails. Both callbacks
        // post back to the main thread before touching views.
        loadingView.setVisibility(View.VISIBLE);
        AvMeetingLauncher.fetchAttachment(this, chatId, 1, new MeetingCallback() {
            @Override
            public void onSuccess(final Attachment attachment) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is already destroyed, only the view update is skipped.
                        // The attachment is still sent and the meeting is still entered.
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
                        // On error, nothing is done once the activity is destroyed. An empty error
                        // message shows no toast.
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
     * Returns 0 when no voice-to-text entry is cached for the message id.
     */
    private int getVoiceToTextShowStatus(String messageId) {
        VoiceToTextCacheBean messageBean = VoiceToTextManager.getInstance().getBean(messageId);
        if (messageBean != null) {
            return messageBean.getShowStatus();
        }
        return 0;
    }

    private void openContactSelector() {
        Intent intent = new Intent(this, NoteSelectActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList<>());
        intent.putExtra("selectedItems", new ArrayList<>());
        ActivityLauncher.startForResult(this, intent, REQUEST_CODE_SELECT_ITEMS);
    }

    private JSONObject buildUidJson(String uid) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uid", uid);
        return object;
    }

    private void checkRecordAudioPermission() {
        // No request is made while a live stream is running. A toast is shown instead.
        if (LiveStateChecker.isLiveRunning()) {
            ToastUtils.show(this, "\u6b63\u5728\u76f4\u64ad\u8bf7\u7a0d\u540e\u518d\u8bd5");
        } else {
            // Recording needs both storage and microphone permission. The callback gets true only
            // when the request is granted.
            permissionHelper.d(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .i(new g_2<Boolean>() {
                        @Override
                        public void accept(Boolean o) throws Exception {
                            if (o) {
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
     * Loading runs off the main thread. An empty startId loads the newest messages, and any other
     * value loads from that message.
     */
    private void loadMessages(final String startId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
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
     * The draft text, reply draft and draft time for this chat are all keyed by chatId and removed
     * together. commit() writes synchronously.
     */
    private void clearSavedMessages() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("message_" + chatId);
        editor.remove("message_reply_" + chatId);
        editor.remove("message_time_" + chatId);
        editor.commit();
    }

    private void finishRecording() {
        audioManager.abandonAudioFocus(null);
        // Both handler messages are removed first so that no queued level refresh or timer update
        // reaches the record window after it is hidden.
        messageHandler.removeMessages(ChatMessageHandler.MSG_REFRESH);
        messageHandler.removeMessages(ChatMessageHandler.MSG_UPDATE_PROGRESS);
        voiceRecordWindow.setVisibility(View.GONE);
        inputMenu.resetVoiceButton();
        int len = 0;
        // A cancelled recording is discarded without any length check or toast. Otherwise
        // stopRecording's return value picks the outcome: a positive length is sent as a file
        // message with the length as its text, and anything else shows a toast. If stopRecording
        // throws, len stays 0 and the too-short toast is shown.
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
            if (len > 0) {
                sendFileMessage(mediaManager.getRecordFile(this), Integer.toString(len));
            } else if (len == 401) {
                /** 拿不到录音权限 */
                ToastUtils.show(getApplicationContext(), tipNoRecord);
            } else {
                ToastUtils.show(getApplicationContext(), toast_tooShort);
            }
        }
        // The cancel flag is cleared on every path so that the next recording does not start out
        // cancelled.
        voiceRecordWindow.setCancelRecord(false);
    }

    /**
     * The cmd message is sent even if redInfo is not valid JSON. In that case it goes out without
     * the data attribute.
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
            cmdMsg.setAttribute("data", new JSONObject(redInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Returns an empty string when external storage is not mounted. Otherwise the images directory
     * is created if it is missing.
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
     * The saved draft is stored under "message_" plus chatId and defaults to an empty string when
     * none exists.
     */
    private String getSavedMessage() {
        return sharedPreferences.getString("message_" + chatId, "");
    }

    private String getSavedReplyMessage() {
        return sharedPreferences.getString("message_reply_" + chatId, "");
    }

    private EMConversation getConversation2() {
        // The conversation is resolved lazily: first from the sender, then from the chat manager
        // by chatId. It stays null when neither is available, so callers must check for it.
        if (conversation == null && messageSender != null) {
            conversation = messageSender.getConversation();
        }
        if (conversation == null && !TextUtils.isEmpty(chatId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        }
        return conversation;
    }

    /**
     * Any failure while building the JSON is swallowed, so the result may hold only some of the
     * fields. The owner fields are added only when the owner's contact record is found.
     */
    private String buildGroupInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("chatId", groupInfo.getChatId());
            json.put("chatName", GroupHelper.isUnnamed(groupInfo) ? "\u672a\u547d\u540d" : groupInfo.getName());
            ContactPersonInfo personInfo = chatHelper2.getContactPerson(groupInfo.getOwnerUid());
            if (personInfo != null) {
                json.put("groupOwner", personInfo.getShowName());
                json.put("groupOwnerPuid", personInfo.getPuid());
            }
        } catch (Exception e) {

        }
        return json.toString();
    }

    private List<String> buildFileSourceOptions() {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.pc_file));
        items.add(getResources().getString(R.string.pupop_window_local_file));
        return items;
    }

    private ArrayList<ContactPersonInfo> getGroupMemberList() {
        List<String> memberUids = new ArrayList<String>();
        if (isGroupChat) {
            boolean valid = false;
            if (groupInfo != null) {
                // The admin uids, and the owner when the list is non-empty, are appended directly
                // to the list returned by getMemberUids.
                memberUids = groupInfo.getMemberUids();
                memberUids.addAll(groupInfo.getAdminUids());
                if (memberUids != null && !memberUids.isEmpty()) {
                    memberUids.add(groupInfo.getOwnerUid());
                    valid = true;
                }
            }
            // Group chats with no usable member data show a toast and return null instead of an
            // empty list. Callers must handle null.
            if (!valid) {
                ToastUtils.show(ChattingActivity.this,
                        "\u83b7\u53d6\u7fa4\u804a\u4fe1\u606f\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                return null;
            }
        } else {
            memberUids.add(AccountManager.getInstance().getCurrentUser().getUid());
            memberUids.add(chatId);
        }
        ArrayList<ContactPersonInfo> infoList = new ArrayList<>();
        for (String uid : memberUids) {
            ContactPersonInfo info = new ContactPersonInfo();
            info.setUid(uid);
            infoList.add(info);
        }
        return infoList;
    }

    private JSONArray buildMemberJsonArray() {
        List<String> memberUids = new ArrayList<String>();
        if (isGroupChat) {
            boolean valid = false;
            if (groupInfo != null) {
                // groupInfo is rebuilt from its raw group data before the member list is read, so
                // the uids reflect the current group data rather than the earlier derived lists.
                groupInfo = new GroupChatInfo(groupInfo.getGroupData());
                memberUids = groupInfo.getMemberUids();
                memberUids.addAll(groupInfo.getAdminUids());
                memberUids.add(groupInfo.getOwnerUid());
                // If the group reports more members than the combined member, admin and owner
                // uids, the local list is treated as incomplete. A fetch is started and this call
                // returns null after a toast, so the caller must retry later. For example, a count
                // of 12 with 10 known uids gives null.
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
            // In a one-to-one chat the member list is just the current user and the peer, whose
            // uid is chatId.
            memberUids.add(AccountManager.getInstance().getCurrentUser().getUid());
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

    private void openWebAppViewer() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.getWebAppUrl());
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    public class ChatMessageHandler extends Handler {
        public static final int MSG_REFRESH = 0x9;
        public static final int MSG_UPDATE_PROGRESS = 0xa;

        public ChatMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_REFRESH only resumes the pending action while the voice button is still
            // recording. A refresh that arrives after recording stops is ignored.
            if (msg.what == ChatMessageHandler.MSG_REFRESH) {
                if (inputMenu.isVoiceRecording()) {
                    resumePendingAction(ChattingActivity.this);
                }
            } else if (msg.what == ChatMessageHandler.MSG_UPDATE_PROGRESS) {
                getVoiceRcdWindow(ChattingActivity.this).updateRecordTime(msg.arg1);
            }
        }
    }

    public EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            boolean refresh = false;
            for (EMMessage message : messages) {
                if (!isCurrentConversation(message)) {
                    continue;
                }
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    // Only incoming messages advance the unread counter. Messages this account
                    // sent and that are echoed back do not.
                    getAndIncrementUnreadCounter(ChattingActivity.this);
                }
                // Each message from this conversation is marked read and written back to the chat
                // store before the refresh decision. Messages for other conversations are skipped
                // before this and keep their unread state.
                message.setUnread(false);
                EMClient.getInstance().chatManager().updateMessage(message);
                // A message triggers a list refresh unless the chat is in cache mode with an
                // enabled sender. In that case its copy is instead dropped from the conversation
                // cache by message id, so the cached view does not hold it twice.
                if (chatMode != ConversationMode.MODE_CACHE || !messageSender.isEnabled()) {
                    refresh = true;
                } else {
                    getConversationCache(ChattingActivity.this).removeMessageInCache(message.getMsgId());
                }
                // A message carrying a non-empty classInfo attribute can change the header, so the
                // title is refreshed. The refresh is posted because this listener is not assumed
                // to run on the main thread.
                if (!TextUtils.isEmpty(message.getStringAttribute("classInfo", null))) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTitle();
                        }
                    });
                }
            }
            // The list is refreshed at most once per batch, however many messages in it matched.
            if (refresh) {
                refreshMessageList();
            }
        }

        @Override
        public void onCmdMessageReceived(final List<EMMessage> messages) {
            // Command messages are handled on the main thread after a 100 ms delay rather than
            // inline. The whole batch is handled in its original order inside one posted runnable.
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
                // Only messages addressed to this chatId cause a refresh. Null entries are
                // skipped, but a message whose getTo() is null would throw here.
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

    public ResourceSelector.Callback resourceListener = new ResourceSelector.Callback() {

        @Override
        public void onResourcesSelected(List<Resource> list) {
            sendResourceListAction(ChattingActivity.this, list);
        }
    };

    public GroupSelectHelper.GroupSelectCallback groupListener = new GroupSelectHelper.GroupSelectCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            // The selected groups are copied before the caller's list is cleared, so the send
            // works on its own list.
            ArrayList<Group> mList = new ArrayList<>();
            mList.addAll(list);
            list.clear();
            sendGroupList(ChattingActivity.this, mList);

        }

        @Override
        public void onItemsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders, List<Group> otherGroups) {
            // Items are sent one at a time in holder order, each as a single-element list, and the
            // matching caller list is cleared each time. A topic folder is sent only when the
            // topic holder has entries, together with all of them.
            MultiSelectHolder multiSelectHolder = MultiSelectHolder.getInstance();
            if(multiSelectHolder != null && multiSelectHolder.size() > 0) {
                for (int i = 0; i < multiSelectHolder.size(); i++) {
                    Parcelable obj = multiSelectHolder.get(i);
                    if (obj instanceof Group) {
                        Group group = (Group) obj;
                        ArrayList<Group> g = new ArrayList<>();
                        g.add(group);
                        groups.clear();
                        sendGroupList(ChattingActivity.this, g);
                    }
                    if (obj instanceof TopicFolder) {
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

    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the becoming-noisy broadcast, such as headphones being unplugged, refreshes the
            // records. Any other action is ignored.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                refreshRecords(ChattingActivity.this);
            }
        }
    };

}
