package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.MessageForwardInfo;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.live.LiveController;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EmConversationCache;

import app.common.json.JsonParser;
import app.common.util.DensityUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.contacts.sync.ContactSyncCallback;
import app.core.media.MediaManager;
import app.core.mobile.base.BaseChatActivity;
import app.core.mobile.chat.ChatEventListener;
import app.core.mobile.chat.ChatMessage;
import app.core.mobile.chat.event.ConversationReadEvent;
import app.core.mobile.chat.input.ChatAdapter;
import app.chat.input.ChatFooterFragment;
import app.core.mobile.chat.input.ChatHelper;
import app.chat.input.ChatInputCallback;
import app.core.mobile.chat.input.ChatPageListener;
import app.core.mobile.chat.live.LiveHeaderHolder;
import app.core.mobile.chat.manager.ChatMessageLoader;
import app.core.mobile.chat.manager.ChatRecordHelper;
import app.core.mobile.chat.manager.ChatStarter;
import app.core.mobile.chat.manager.ConversationHelper;
import app.core.mobile.chat.manager.ForwardManager;
import app.chat.group.GroupHelper;
import app.core.mobile.chat.model.GroupChatInfo;
import app.mobile.main.common.AppConstants;
import app.core.mobile.common.ThreadPools;
import app.topic.editor.MessageForwarder;
import app.core.util.collection.CollectionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;

public class ChattingActivity extends BaseChatActivity implements View.OnClickListener, ChatInputCallback, EMCallBack,
        ChatPageListener, AbsListView.OnScrollListener, ChatRecordHelper.RecordListener,
        ChatFooterFragment.ChatFooterListener, SensorEventListener, ForwardManager.ForwardListener, ChatEventListener {

    // request code
    public static final int REQUEST_CODE_PERMISSION = 65331;
    public static final String LIVE_ANCHOR_ID_KEY = "sp_live_anchor_id";
    public static final String LIVE_CHAT_ID_KEY = "sp_live_chat_id";
    public static final String LIVE_INFO_KEY = "sp_live_info";
    public static final int REQUEST_CODE_PICK_IMAGE = 65313;
    public static final int REQUEST_CLOUD_DISK = 65346;

    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    public TextView newMsgCountView;
    public ChatHelper chatHelper;
    public View maskView;
    public LiveHeaderHolder liveHeader;
    public LiveController liveController;
    public List<String> atMeList;
    public ConversationHelper conversationHelper;
    public AudioManager audioManager;
    public int chatMode;
    public Sensor proximitySensor;
    public GroupHelper groupHelper;
    public ViewGroup batchEditLayout;
    public TextView forwardButton;
    public ChatMessageLoader messageLoader;
    public TextView deleteButton;
    public View dividerView;
    public ScreenCastController screenCastController;
    public ViewGroup titleGroup1;
    public ViewGroup titleGroup2;
    public TextView titleView3;
    public TextView titleView4;
    public View voiceCoverView;
    public TextView titleView;
    public TextView courseView;
    public AutoSizeTextView subtitleView;
    public TextView homeworkTextView;
    public TextView noMessageTipView;
    public TextView clockInView;
    public ChatRecordListView recordListView;
    public View courseLayout;
    public TextView atMeTextView;
    public ChatFooterFragment inputMenu;
    public ViewGroup bottomContainer;
    public Button leftButton;
    public ContactPersonInfo contactInfo;
    public GroupChatInfo groupInfo;
    public String chatId;
    public ChatAdapter chatAdapter;
    public EMConversation conversation;
    public VoiceRcdWindow voiceRecordWindow;
    public MediaManager mediaManager;
    public Button detailButton;
    public Button rightButton;
    public PopupWindow popupWindow;
    public View loadingView;
    public EmConversationCache conversationCache;
    public View loadingView2;
    public boolean isGroupChat = false;
    public int state = 0;

    public Handler mainHandler = new Handler();

    public Handler voiceLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getVoiceRcdWindow(ChattingActivity.this).setVoiceLevel(msg.what / 2);
        }
    };

    public ExecutorService executorService = Executors.newFixedThreadPool(3);
    public List<ChatMessage> messageList = new ArrayList<>();
    public int pendingUnreadCount = 0;

    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                ChattingActivity.handleAudioBecomingNoisy(ChattingActivity.this);
            }
        }
    };

    public class ChatMessageHandler extends Handler {

        public static final int MSG_STOP_RECORDING = 9;
        public static final int MSG_UPDATE_PROGRESS = 10;

        public ChatMessageHandler() {}

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;

            if (what == MSG_STOP_RECORDING) {
                if (ChattingActivity.this.inputMenu.isVoiceRecording()) {
                    ChattingActivity.invokeFinishRecording(ChattingActivity.this);
                }
            } else if (what == MSG_UPDATE_PROGRESS) {
                ChattingActivity.getVoiceRcdWindow(ChattingActivity.this).updateProgress(msg.arg1);
            }

        }
    }

    private void selectCloudFiles() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getSubscribeSupportExp());
        ARouter.getInstance().navigation(ICloudDiskService.class).selectFiles(this, rules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> list) {
                        if (list != null) {
                            // each selected item is sent on its own
                            for (Object item : list) {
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

    private void initChatHelper() {
        ChatStarter.attach(this);
    }

    private void refreshAtMeList() {
        atMeList = groupHelper.getAtMeUids(chatId);
        List<String> list = atMeList;
        if (list != null && !list.isEmpty()) {
            groupHelper.clearAtMe(chatId);
            atMeTextView.setVisibility(View.VISIBLE);
            atMeTextView.setOnClickListener(this);
            newMsgCountView.setVisibility(View.GONE);
            atMeTextView.setText(getString(R.string.n_at_me, atMeList.size()));
        }
    }

    public static VoiceRcdWindow getVoiceRcdWindow(ChattingActivity activity) {
        return activity.voiceRecordWindow;
    }

    private void initChatTarget() {
        String chatGroupName = getIntent().getStringExtra("imGroupName");
        if (!TextUtils.isEmpty(chatGroupName)) {
            isGroupChat = true;
            EMGroup group = GroupHelper.findGroup(chatGroupName);
            if (group != null) {
                this.detailButton.setVisibility(View.VISIBLE);
                setupGroup(group);
            } else {
                this.chatId = chatGroupName;
            }

            loadGroupInfo(this.chatId);
        } else {
            isGroupChat = false;
        }

    }

    public static void invokeRemoveForwardedMessages(ChattingActivity activity) {
        activity.removeForwardedMessages();
    }

    private boolean loadContactPerson() {
        // group chats need no contact
        if (isGroupChat) {
            return true;
        }
        scrollToBottomDelayed(false);
        Intent intent = getIntent();
        contactInfo = intent.getParcelableExtra("personInfo");

        if (contactInfo == null) {
            String imUserName = intent.getStringExtra("imUsername");
            if (TextUtils.isEmpty(imUserName)) {
                ToastUtils.show(getApplicationContext(), "获取好友账号失败！");
                finish();
                return false;
            }
            String showUsername = intent.getStringExtra("showUsername");
            contactInfo = findContactPerson(imUserName);
            if (contactInfo == null) {
                contactInfo = new ContactPersonInfo();
                contactInfo.setUid(imUserName);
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
                loadContactPersons(uids, new ContactSyncCallback() {
                    @Override
                    public void onContactLoaded(ContactPersonInfo info) {
                        if (info != null && TextUtils.equals(contactInfo.getUid(), info.getUid())) {
                            contactInfo = info;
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
        chatId = contactInfo.getUid();
        refreshTitle();
        return true;
    }

    public static PopupWindow getPopupWindow(ChattingActivity activity) {
        return activity.popupWindow;
    }

    private void loadUnreadMessageCount() {
        final int unreadCount = this.conversation.getUnreadMsgCount();
        if (unreadCount >= 20) {
            final String lastMsgId = conversation.getLastMessage().getMsgId();

            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    SystemClock.sleep(200);
                    return messageLoader.queryUnreadText(lastMsgId, unreadCount);
                }

                @Override
                protected void onPostExecute(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        TextView unreadView = ChattingActivity.getUnreadCountView(ChattingActivity.this);
                        unreadView.setVisibility(View.VISIBLE);
                        unreadView.setText(unreadCount > 999 ? "999+条未读消息" : String.format("%d条未读消息", unreadCount));
                        unreadView.setOnClickListener(ChattingActivity.this);
                        messageLoader.refresh();
                    }
                }
            };
            asyncTask.executeOnExecutor(executorService);
        }

    }

    public static int incrementUnreadCount(ChattingActivity activity) {
        return activity.pendingUnreadCount++;
    }

    private boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        return defaultAdapter != null
                && BluetoothProfile.STATE_CONNECTED == defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
    }

    public static EmConversationCache getConversationCache(ChattingActivity activity) {
        return activity.conversationCache;
    }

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

    private boolean loadHistoryMessages() {
        if (chatMode == AppConstants.MODE_HISTORY) {
            long firstMsgTime = getIntent().getLongExtra("firstMsgTime", 0);
            messageLoader.setLoadingMore(true);
            conversation.clear();
            final List<EMMessage> messages = conversation.searchMsgFromDB(firstMsgTime - 1, 30, EMConversation.EMSearchDirection.DOWN);
            for (EMMessage m : messages) {
                conversation.insertMessage(m);
            }
            if (messages.size() < 30) {
                messageLoader.setLoadingMore(false);
            }
            final String kw = getIntent().getStringExtra("kw");
            if (!CollectionUtil.isEmpty(messages) && !TextUtils.isEmpty(kw)) {
                final MsgMarkInfo markInfo = new MsgMarkInfo();
                markInfo.setKeyword(kw);
                markInfo.setMsgId(messages.get(0).getMsgId());
                chatAdapter.markMessage(markInfo);
            }
            messageLoader.refresh();
        } else if (this.messageList.size() <= 10) {
            messageLoader.loadPreviousPage();
            return true;
        }
        return false;
    }

    public static String savedMessageOf(ChattingActivity activity) {
        return activity.getSavedMessage();
    }

    private void markConversationRead() {
        final EMConversation conversation = getCurrentConversation();
        if (conversation != null) {
            pendingUnreadCount += conversation.getUnreadMsgCount();
            this.conversationHelper.updateUnread(conversation, pendingUnreadCount);
            conversation.markAllMessagesAsRead();
            pendingUnreadCount = 0;
            EventBus.getDefault().post(new ConversationReadEvent());
        }
    }

    public static String savedReplyMessageOf(ChattingActivity activity) {
        return activity.getSavedReplyMessage();
    }

    private void removeForwardedMessages() {

        List<MessageForwardInfo> forwardList = ForwardManager.getInstance().getForwardList();
        if (forwardList == null) {
            return;
        }
        for (MessageForwardInfo messageForwardInfo : forwardList) {
            conversation.removeMessage(messageForwardInfo.getMsgId());
        }
        forwardList.clear();

        stopVoicePlayback();

        this.setForwardEnabled(0);

        this.onBackPressed();
    }

    public static boolean invokeLoadHistoryMessages(ChattingActivity activity) {
        return activity.loadHistoryMessages();
    }

    private void removeLastAtMe() {
        if (atMeList.isEmpty()) {
            atMeTextView.setVisibility(View.GONE);
            return;
        }
        final String uid = atMeList.remove(atMeList.size() - 1);
        if (atMeList.isEmpty()) {
            atMeTextView.setVisibility(View.GONE);
        }
        loadMessages(uid);
    }

    private void injectViews() {
        titleGroup1 = view(R.id.vgTitle1);
        titleGroup2 = view(R.id.vgTitle2);
        titleView = view(R.id.tvTitle);
        subtitleView = view(R.id.tvTitle2);
        titleView3 = view(R.id.tvTitle3);
        titleView4 = view(R.id.tvTitle4);
        detailButton = view(R.id.btnRight);
        rightButton = view(R.id.btnRight2);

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
        screenCastController.setVisibility(View.GONE);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        forwardButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // touching the list collapses the input panel
        recordListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputMenu.collapsePanel();
                }
                return false;
            }
        });
        recordListView.enablePullRefresh();

        recordListView.setOnRefreshListener(new ChatRecordListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
                        recordListView.onRefreshComplete();
                    }
                };
                task.executeOnExecutor(executorService);
            }
        });

        View v = new View(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(this, 10.0f));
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

    }

    public static void invokeSendAttentionMessage(ChattingActivity activity) {
        activity.sendAttentionMessage();
    }

    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, 65353);
    }

    public static void invokeOpenAppSettings(ChattingActivity activity) {
        activity.openAppSettings();
    }

    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 16529);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AudioManager getAudioManager(ChattingActivity activity) {
        return activity.audioManager;
    }

    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(this.noisyReceiver, filter);
    }

    public static MediaManager getMediaManager(ChattingActivity activity) {
        return activity.mediaManager;
    }

    private void sendAttentionMessage() {
        if (StringUtils2.isEmpty(contactInfo.getUid())) {
            return;
        }
        sendTextMessage(getString(R.string.send_attention_chat_msg), null);
    }

    public static void invokeFinishRecording(ChattingActivity activity) {
        activity.finishRecording();
    }

    private void processIntentExtras() {
        Intent intent = getIntent();
        final String liveData = intent.getStringExtra("liveData");
        final String sendText = intent.getStringExtra("imSendText");
        final ArrayList<String> imageList = intent.getStringArrayListExtra("imSendImgs");
        final String savedMessage = getSavedMessage();
        final String replyContent = getIntent().getStringExtra("replyContent");
        final boolean showKeyboard = getIntent().getBooleanExtra("showKeyboard", false);

        if (!TextUtils.isEmpty(replyContent)) {
            saveDraft(savedMessage, replyContent);
        }
        final String savedReplyMessage = getSavedReplyMessage();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(sendText)) {
                    sendTextMessage(sendText, null);
                } else {
                    // restore the draft and the message it replies to
                    ChatMsgReply reply = null;
                    if (!TextUtils.isEmpty(savedReplyMessage)) {
                        reply = JsonParser.getInstance().fromJson(savedReplyMessage, ChatMsgReply.class);
                    }
                    inputMenu.setDraft(savedMessage, reply);

                    if (showKeyboard) {
                        inputMenu.showKeyboard();
                    }

                }

                // 发送图片
                if (imageList != null && !imageList.isEmpty()) {
                    for (String filePath : imageList) {
                        ChattingActivity.invokeSendImage(ChattingActivity.this, filePath);
                    }
                }

                messageLoader.scrollToLatest();

                if (!TextUtils.isEmpty(liveData)) {
                    sendLiveMessage(liveData);
                }
            }
        }, 300);

        final List<Attachment> attachmentList = intent.getParcelableArrayListExtra("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    for (Attachment attachment : attachmentList) {
                        sendAttachment(attachment);
                    }

                    // 发送完消息后，打开消息转发
                    ConversationInfo conversationInfo = getIntent().getParcelableExtra("conversationInfo");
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
}
