package com.elnoren.mobile.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.umeng.analytics.MobclickAgent;

import app.base.file.FileManager;
import app.common.json.JsonParser;
import app.base.net.InviteCodeRequestTask;
import app.common.task.TaskCallback2;
import app.common.util.ImageLoader2;
import app.common.util.ToastUtils;
import app.core.expression.data.cache.AttentionManager;
import app.net.ApiUrls;
import app.core.mobile.base.BaseChatActivity;
import app.core.mobile.chat.UserInfoCallback;
import app.core.mobile.chat.manager.ChatMessageManager;
import app.core.mobile.chat.manager.ChatMessageSender;
import app.core.mobile.chat.manager.ContactPicker;
import app.chat.group.GroupHelper;
import app.chat.group.GroupInfoManager;
import app.core.mobile.chat.manager.GroupMessageRecorder;
import app.core.mobile.chat.manager.MessageSendLimiter;
import app.core.mobile.chat.model.GroupChatInfo;
import app.core.mobile.chat.model.GroupSessionInfo;
import app.core.mobile.chat.util.ConversationRegistry;
import app.core.mobile.chat.util.VoiceCallLauncher;
import app.chat.input.ChatFooterFragment;
import app.chat.input.ChatInputCallback;
import app.core.mobile.chat.widget.ChatMessageListener;
import app.core.mobile.clouddisk.CloudDiskManager;
import app.core.mobile.clouddisk.CloudDiskSelector;
import app.mobile.main.common.AppConstants;
import app.core.mobile.common.ThreadPools;
import app.core.mobile.forward.ForwardHelper;
import app.core.mobile.live.LivePlayerLauncher;
import app.core.mobile.resource.ResourcePicker;
import app.core.mobile.upload.NoteUploadTask;
import app.note.upload.UploadTaskHelper;
import app.core.mobile.video.VideoLauncher;
import app.core.util.ClickUtils;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends BaseChatActivity implements View.OnClickListener,
        ChatInputCallback, EMCallBack, ChatMessageListener,
        AbsListView.OnScrollListener, ContactPicker.Callback,
        ChatFooterFragment.ChatFooterListener,
        SensorEventListener, ChatMessageManager.Callback,
        UserInfoCallback {

    public static final String SP_LIVE_COURSE_INFO = "sp_live_course_info";
    public static final int REQUEST_CODE_PICK_IMAGE = 0xff21;
    public static final int REQUEST_CODE_MEDIA_EXTRA = 0xff30;
    public static final int REQUEST_CODE_PICK_FILE = 0xff44;
    public static final int REQUEST_CLOUD_DISK = 0xff42;
    public static final int REQUEST_ALBUM = 0xff46;
    public static final int REQUEST_CODE_SELECT_ITEMS = 0xff52;
    public static final int REQUEST_CODE_SCREEN_CAST = 0xff53;
    public static final int REQUEST_CODE_MEETING = 0xff54;
    public static final int REQUEST_CODE_FILE_DETAIL = 0xff55;
    public static boolean sIsInForeground;

    public int chatMode2 = 0;
    public Handler mainHandler = new Handler();
    public boolean isFromNotification = false;
    public boolean hasMore = false;
    public static Executor backgroundExecutor = ThreadPools.getExecutor();
    public ScreenCastController screenCastController;
    public ChatFooterFragment inputMenu;
    public ViewGroup contentLayout;
    public View contentView2;

    public TextView statusView;

    // 表示是否是群聊的chatId
    public boolean isGroupChat = false;

    public TextView titleView;

    public TextView countView;
    public GroupChatInfo groupInfo;

    public TextView forwardButton;
    public TextView deleteButton;

    public View bottomBar;

    public View courseLayout;
    public TextView courseNameView;
    public TextView courseClassView;
    public String chatId;
    public String chatName;
    public ChatMessageSender messageSender;
    /**
     * At most three background saves run at once, and further ones wait in the pool's queue.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(3);
    public static final int MAX_VOICE_LEVEL = 21;
    public AutoSizeTextView subtitleView;
    public View loadingView;
    public Button sendButton;
    public ViewGroup bottomContainer;
    public TextView subtitleView2;
    public static final int MAX_RECORD_SECONDS = 360;
    public AttentionManager chatHelper2;

    @SuppressWarnings("deprecation")
    private void scanMediaFile(final File imageFile) {
        backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // The existence check runs on the background thread, just before the upload.
                if (null == imageFile || !imageFile.exists()) {
                    return;
                }
                try {
                    NoteUploadTask task = new NoteUploadTask(getApplicationContext());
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

    private void sendAttachmentMessage(EMMessage emMessage, Attachment att) {
        setVoiceMode(true);
        ChatMessageManager.getInstance().dispatch(emMessage, att);
        // After dispatch the forward and delete buttons are enabled again.
        setForwardEnabled(1);
    }

    private void forwardChatMessage(EMMessage emMessage, Attachment att) {
        if (null != att) {
            openAttachment(att);
        } else {
            String content = "";
            // Voice messages carry their text in the voiceToText attribute, which may be null.
            // Every other type is cast to a text body, so only text or voice messages may reach
            // here.
            if (emMessage.getType() == EMMessage.Type.VOICE) {
                content = emMessage.getStringAttribute("voiceToText", null);
            } else {
                EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
                content = body.getMessage();
            }
            AttChatMessage msg = new AttChatMessage();
            msg.setConversationId(chatId);
            // Conversation type 2 marks a group and 1 marks a one-to-one chat.
            msg.setConversationType(isGroupChat ? 2 : 1);
            msg.setConversationName(getDisplayTitle());
            msg.setConversationOwner(AccountManager.E().g().getUid());
            msg.setMessageId(emMessage.getMsgId());
            msg.setMessageContent(content);
            msg.setMessageSender(emMessage.getFrom());
            msg.setMessageTime(emMessage.getMsgTime());
            // Plain messages are wrapped in a new Attachment so that openAttachment handles both
            // cases.
            att = new Attachment();
            att.setAtt_chat_message(msg);
            openAttachment(att);
        }
    }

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

    public void sendExpression(ExpressionInfo expressionInfo) {
        //只发送文本类消息，并将表情名字填充到extra
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The body holds fixed placeholder text. Receivers find the actual expression through the
        // expression_id attribute.
        EMTextMessageBody body = new EMTextMessageBody("[云朵表情]");
        message.setAttribute("expression_id", expressionInfo.getResName());
        message.addBody(body);
        sendMessage2(message);
    }

    @Override
    public void onReplyClick(String chatMessageId) {
        EMMessage message = EMClient.getInstance().chatManager().getMessage(chatMessageId);
        if (null == message) {
            return;
        }
        hideEmptyView();
        // Opening is delayed 100 ms after hiding the empty view. The check stops loadMessages from
        // running if the activity was destroyed in the meantime.
        mainHandler.postDelayed(() -> {
            if (ImageLoader2.isActivityDestroyed(ChattingActivity.this)) {
                return;
            }
            loadMessages(chatMessageId);
        }, 100);
    }

    public Handler voiceLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The recorder level is halved before display, so msg.what of 20 shows as level 10.
            // Senders must scale what to twice the window's level range.
            getVoiceRcdWindow(ChattingActivity.this).setVoiceLevel(msg.what / 2);
        }
    };

    @Override
    public void setForwardEnabled(int enabled) {
        // Only 0 disables the buttons. Any other value enables forward and delete.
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

    public void saveInBackground(final String objectId, final String url,
                                 final String content) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... arg0) {
                chatHelper2.save(objectId, url, content);
                return null;
            }
        };
        // After the pool is shut down the task is dropped silently and nothing is saved.
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService);
        }
    }

    public void openLiveRoom(String extJson, String liveTitle) {
        JSONObject extJsonObj;
        try {
            extJsonObj = new JSONObject(extJson);
            LiveParams liveParams = JsonParser.getInstance().parse(extJsonObj.toString(), LiveParams.class);
            if (null == liveParams) {
                return;
            }
            // Only IsYunShi == 1 uses the live player, with liveState 2 meaning playback. All
            // other streams go to the video launcher, and only that path clears the live cache.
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

    public void sendFile(File file) {
        if (!file.exists()) {
            return;
        }

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        message.setTo(chatId);
        EMNormalFileMessageBody body = new EMNormalFileMessageBody(file);
        message.addBody(body);
        sendMessage2(message);
    }

    private void attachReply(EMMessage emMessage, ChatMsgReply reply) {
        // Without reply info the message is left unchanged.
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


    private void showMessageText(EMMessage message) {
        // The same rule applies here: the message is either voice, using its transcript, or text.
        // Any other body type fails the cast.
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
        // Null or empty input sends nothing.
        if (converations == null || converations.isEmpty())
            return;
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        for (ConversationInfo conv : converations) {
            Attachment attachment = ForwardHelper.buildForwardInfo(conv);
            // Conversations that cannot be turned into an attachment are skipped. The rest are
            // sent together.
            if (attachment != null)
                attachments.add(attachment);
        }
        sendAttachments(attachments);
    }

    public void sendVoice(File file, String length, String before) {
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        message.setTo(chatId);
        // The length must be a decimal integer string. Anything else throws NumberFormatException
        // before a message is built.
        int voicDerortion = Integer.parseInt(length);
        EMVoiceMessageBody body = new EMVoiceMessageBody(file, voicDerortion);
        message.addBody(body);
        // The transcript attribute is set only when one is given, so readers must handle its
        // absence.
        if (before != null) {
            message.setAttribute("voiceToText", before);
        }
        sendMessage2(message);
    }

    public static void notifyGroupMessage(Context context, EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
            return;
        }
        GroupMessageRecorder.getInstance(context).record(message);
    }

    private void shareMessage(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            shareAttachment(attachment);
        } else {
            shareText(message);
        }
    }

    @Override
    public void onAttachmentItemClick(int itemId) {
        // The video item also falls through to the chain below, so upload starts and no other
        // branch matches it.
        if (itemId == R.string.attach_video) {
            UploadTaskHelper.startUpload(this);
        }
        // Item id -1 has no string resource. It triggers the storage permission check.
        if (itemId == -1) {
            checkStoragePermission();
        } else if (itemId == R.string.attach_take_pic) {
            requestCameraPermission();
        } else if (itemId == R.string.album_title) {
            openAlbumPicker();
        } else if (itemId == R.string.attach_red_packet) {
            openRedPaper();
        } else if (itemId == R.string.attach_note) {
            openNoteSelector();
        } else if (itemId == R.string.attach_vote) {
            openVoteEditor();
        } else if (itemId == R.string.attach_my) {
            openResourceSelector();
        } else if (itemId == R.string.attach_yun_pan) {
            showCloudDiskSelector();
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
            onChatPaused();
        } else if (itemId == R.string.attach_thesis) {
            openWebViewerPageI();
        } else if (itemId == R.string.attach_grade) {
            openWebViewerPageB();
        } else if (itemId == R.string.attach_group) {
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
            openContactSelector();
        } else if (itemId == R.string.attach_voice_input) {
            checkRecordAudioPermission();
        }
    }

    @Override
    public void openUserInfo(String uid) {
        Intent intent = new Intent(this, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        if (!isGroupChat) {
            intent.putExtra(AppConstants.KEY_SOURCE, AppConstants.VALUE_CHAT);
        }
        // Group details are attached only in group chats with loaded info. One-to-one chats get
        // the chat source flag instead.
        if (isGroupChat && groupInfo != null) {
            String extroInfo = buildGroupInfoJson();
            intent.putExtra("extroInfo", extroInfo);
        }
        startActivity(intent);
    }

    private void forwardAttachment(EMMessage emMessage, Attachment att) {
        if (null != att && (att.getAttachmentType() == 15)
                && (att.getAtt_chat_course().getType() == 4)) {
            LiveStatus ls = att.getAtt_chat_course().getLiveStatus();
            // Only a present LiveStatus with a nonzero forward flag lets a type-15 attachment
            // whose course type is 4 be forwarded. A missing status is treated like forward == 0.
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

    public void sendImage(File file, boolean resend) {
        if (!file.exists()) {
            return;
        }

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        //设置消息发送到的对方id
        message.setTo(chatId);
        EMImageMessageBody body = new EMImageMessageBody(file);
        message.addBody(body);
        sendMessage3(message, resend);
    }

    @Override
    public boolean sendMessage3(EMMessage emMessage, boolean resend) {
        return sendMessageWithAttachment(emMessage, null, resend);
    }

    public boolean sendMessageWithAttachment(EMMessage emMessage, Attachment att, boolean resend) {
        // A send is refused, returning false with nothing queued, while hasMore is set or when
        // isScreenCastActive() reports false. Callers use the return value to tell whether the
        // message went out.
        if (hasMore) {
            return false;
        }
        if (!isScreenCastActive()) {
            return false;
        }
        // The group chat type must be set before messageSender.send. A message left at the default
        // type would go to chatId as a one-to-one chat.
        if (isGroupChat) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        // The recipient is always overwritten with chatId here, even if the caller already set it.
        emMessage.setTo(chatId);

        messageSender.send(emMessage, att, resend);
        MobclickAgent.onEvent(this, "sendMessage");
        return true;
    }


    private File copyToImageFolder(File file) {
        if (null == file || !file.isFile()) {
            return null;
        }
        FileManager fm = FileManager.getInstance();
        File imageFileFolder = fm.getDir("chaoxingmobile_images");
        // The folder is created if it is missing, so the copy does not fail on first use.
        if (!imageFileFolder.exists()) {
            imageFileFolder.mkdirs();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String time = dateFormat.format(new Date());
        // The name is stamped to the second, e.g. 图片20240101120000.jpg. Two copies made within the
        // same second get the same target name.
        File mediaFile = new File(imageFileFolder, "图片" + time + ".jpg");
        ImageLoader2.copyFile(file, mediaFile);
        return mediaFile;
    }


    public static void reportMessage(Context context, EMMessage message) {
        List<NameValuePair> reqParams = new ArrayList<>();
        // The type defaults to 2 and stays 2 for ChatRoom. GroupChat becomes 0, Chat becomes 1,
        // and any other chat type becomes 0.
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
        // The ext field is sent only when the message's ext JSON is non-empty.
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
            // Each icon is followed by ";", so ["a","b"] gives "a;b;". An empty list gives "".
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : groupIcons) {
                stringBuilder.append(s).append(";");
            }
            reqParams.add(new BasicNameValuePair("chatIco", stringBuilder.toString()));
            type = 0;
        } else if (chatType == EMMessage.ChatType.Chat) {
            type = 1;
        } else if (chatType != EMMessage.ChatType.ChatRoom) {
            type = 0;
        }
        // The group icon URL is null for non-group messages and for groups with no registered
        // session info.
        String url = ApiUrls.getChatApiUrl(type, message.getTo(), message.getMsgId(), iconUrl);
        InviteCodeRequestTask<String> request = new InviteCodeRequestTask<String>(context, url, reqParams, String.class, new TaskCallback2() {

        });
        request.executeOnExecutor(backgroundExecutor);
        // This runs for every reported message, but it returns at once unless the message is a
        // group chat.
        notifyGroupMessage(context, message);
    }


    private EMMessage buildWelcomeMessage(Attachment att) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody("欢迎使用");
        try {
            msg.setAttribute("attachment", new JSONObject(JsonParser.getInstance().toJson(att)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.addBody(txtBody);
        msg.setFrom(AccountManager.E().g().getUid());
        msg.setTo(chatId);
        // The welcome message is always built as a group message from the current user, stamped
        // with the local clock.
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    public void handleCommand(EMMessage msg) {
        EMCmdMessageBody body = (EMCmdMessageBody) msg.getBody();
        String action = body.action();
        // The silent attribute is required. If it is missing, getIntAttribute throws, the
        // exception is logged, and no scroll happens.
        if ("silentTalk".equals(action)) {
            if (!isGroupChat) {
                return;
            }
            try {
                String conversationId = msg.getTo();
                final int silent = msg.getIntAttribute("silent");
                // Only commands for the open conversation affect this screen, and silent == 1 is
                // passed on as the scroll flag.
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
            String to = msg.getTo();
            // In a one-to-one chat the recipient is the current user, so the sender id identifies
            // the conversation.
            if (!isGroupChat) {
                to = msg.getFrom();
            }
            if (to.equals(chatId)) {
                stopVoicePlayback();
            }
        } else {
            // Other commands are matched the same way: the group id in group chats, the sender
            // otherwise.
            String conversationId = msg.getTo();
            if (!isGroupChat) {
                conversationId = msg.getFrom();
            }
            if (conversationId.equals(chatId)) {
                stopVoicePlayback();
            }
        }
    }

    public boolean isCurrentConversation(EMMessage msg) {
        String groupId = GroupHelper.getGroupId(msg);
        // TextUtils.equals treats two nulls as equal, so a null chatId matches a message with no
        // group id.
        if (TextUtils.equals(chatId, groupId)) {
            return true;
        }
        return false;
    }

    private void updateInputState(boolean attented, boolean isFriends) {
        int[] attentionTips = getAttentionTips(attented, isFriends);
        int tipsId = attentionTips[0];
        int msgId = attentionTips[1];

        // A voice call starts only when the user is both followed and a friend. Every other
        // combination shows the request dialog with the matching tips.
        if (attented && isFriends) {
            VoiceCallLauncher.launchVoiceCall(this, chatId);
        } else {
            showFriendRequestDialog(tipsId, msgId, attented, isFriends);
        }
    }

    @Override
    public void onSmileyClick(SmileUtils.Smiley smiley) {
        inputMenu.insertSmiley(smiley);
    }

    @Override
    public void onExpressionClick(ExpressionInfo expressionInfo) {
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

    @Override
    public boolean onSendText(CharSequence text, ChatMsgReply reply) {
        // Input state is reset before the send, whether or not the send succeeds.
        resetInputState();
        return sendTextMessage(text, reply);
    }

    public ResourcePicker.Callback mPckCallback = new ResourcePicker.Callback() {

        @Override
        public void onResourcesSelected(List<Resource> resources) {
            sendResourceListAction(ChattingActivity.this, resources);
        }
    };

    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Record refresh runs only when audio output is about to become noisy, as when
            // headphones are unplugged.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                ChattingActivity.refreshRecords(ChattingActivity.this);
            }
        }
    };

    public boolean voiceMode = false;

}
