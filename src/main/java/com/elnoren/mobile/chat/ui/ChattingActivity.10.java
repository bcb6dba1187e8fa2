package com.elnoren.mobile.chat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.bean.HxMessage;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import app.base.common.input.DialogHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;
import common.log.Logger;
import core.app.mobile.base.ActivityStarter;
import core.app.mobile.base.BaseChatActivity;
import core.app.mobile.chat.ChatPageCallback;
import app.chat.group.GroupHelper;
import core.app.mobile.chat.group.MentionHelper;
import core.app.mobile.chat.group.MessageListController;
import core.app.mobile.chat.group.VideoSendHelper;
import app.chat.input.ChatFooterFragment;
import app.chat.input.ChatInputCallback;
import core.app.mobile.chat.input.ChatItemCallback;
import core.app.mobile.chat.input.MessageShareActivity;
import core.app.mobile.chat.menu.MessageMenuPopup;
import core.app.mobile.chat.model.ChatSession;
import core.app.mobile.chat.read.ReadStatusManager;
import app.mobile.main.common.AppConstants;
import core.app.mobile.live.LiveSessionHelper;
import core.app.mobile.live.LiveSessionManager;
import core.app.mobile.topic.nav.FolderNavigator;
import core.app.mobile.upload.FileUploader;
import app.common.json.JsonParser;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends BaseChatActivity implements
        View.OnClickListener, ChatInputCallback,
        EMCallBack, ChatItemCallback, AbsListView.OnScrollListener, VideoSendHelper.Callback, ChatFooterFragment.ChatFooterListener, SensorEventListener, MentionHelper.OnMemberSelectedListener, ChatPageCallback {

    public static final int REQUEST_CODE_PICK_IMAGE = 65313;
    public static final int REQUEST_CODE_MEDIA_RESUME = 65316;
    public static final int REQUEST_CODE_MEDIA_SELECT = 65321;
    public static final int REQUEST_CODE_MEDIA_INFO = 65337;

    public ContactPersonInfo contactInfo;

    public View contentView2;
    public ChatFooterFragment inputMenu;
    public View courseLayout;

    public AutoSizeTextView subtitleView;

    public String chatId;
    public AudioManager audioManager;
    public MessageListController messageSender;
    public GroupHelper groupHelper;
    public boolean isGroupChat = false;
    public ChatSession groupInfo;
    public EMConversation conversation;

    public VoiceRcdWindow voiceRecordWindow;

    public int chatMode2 = 0;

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
        // Received messages and sent messages anchor the popup differently.
        boolean showFlag = msg.direct() == EMMessage.Direct.RECEIVE;
        menuPage.showAt(v, showFlag);
        // The popup is registered with DialogHelper so it can be tracked along with other open
        // dialogs.
        DialogHelper.getInstance().addDialog(menuPage);
    }

    /**
     * 判断消息是否为多媒体类型附件
     */
    private boolean isMediaAttachment(EMMessage msg, Attachment att) {
        // Only attachment types 8 and 2 count as media. A null attachment never counts.
        if (null != att && (att.getAttachmentType() == 8 || att.getAttachmentType() == 2)) {
            return true;
        }
        return false;
    }

    private void sendMessageBody(EMMessage.Type type, EMMessageBody emMessageBody) {
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(type);
        chatMessageBody.setMessageBody(emMessageBody);
        openMessageForward(chatMessageBody);
    }


    public void openMessageForward(ChatMessageBody chatMessageBody) {
        Intent intent = new Intent(ChattingActivity.this, MessageShareActivity.class);
        Bundle bundle = new Bundle();
        // FROM_CHAT is used as both the source and the target of the share.
        bundle.putInt(AppConstants.ARG_FROM, AppConstants.FROM_CHAT);
        bundle.putInt(AppConstants.ARG_TARGET, AppConstants.FROM_CHAT);
        bundle.putInt(AppConstants.ARG_MODE, AppConstants.MODE_FORWARD_MESSAGE);
        ArrayList<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
        chatMessageBodyList.add(chatMessageBody);
        bundle.putParcelableArrayList("chatMessageBodyList", chatMessageBodyList);
        // The same body is passed both in a one-element list and on its own, under separate keys.
        bundle.putParcelable("EMMessageBody", chatMessageBody);
        bundle.putBoolean("choiceModel", false);
        intent.putExtras(bundle);
        ActivityStarter.start(this, intent);
    }


    /**
     * 判断会话列表数据是否正确
     */
    public static boolean isConversationValid(ChatSession groupInfo) {

        if (groupInfo == null) {
            // A null session counts as valid; only a non-null session with a mismatched request id
            // fails.
            return true;
        }
        // 非空的reuqstId须以"_"加会话标识结尾
        if (!"".equals(groupInfo.getRequestId())) {

            // Example: session id "42" accepts request id "abc_42" but rejects "abc42" and
            // "abc_420".
            if (!groupInfo.getRequestId().endsWith("_" + groupInfo.getSessionId())) {
                return false;
            }

        }
        return true;
    }

    public void sendAttachment(Attachment attachment, String attachment12, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The text is wrapped in brackets as the visible message body, for example "File" becomes
        // "[File]".
        EMTextMessageBody body = new EMTextMessageBody("[" + text + "]");
        message.addBody(body);

        try {
            JSONObject attachment2 = new JSONObject(attachment12);
            // If the attachment JSON fails to parse, the message is still sent without the
            // attachment attribute.
            message.setAttribute("attachment", attachment2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageWithAttachment(message, attachment, false);
    }

    @Override
    public void onContactSelected(ContactPersonInfo contactPersonInfo) {
        if (isGroupChat) {
            // In a restricted group only the owner can insert mentions; in an unrestricted group
            // anyone can.
            if (!GroupHelper.isRestricted(groupInfo.getGroupId()) || isCurrentUserOwner()) {
                inputMenu.insertMention(contactPersonInfo);
            }
        }
    }

    @Override
    public void sendVideoMessage(VideoSendHelper.VideoItem vm, Attachment att) {
        if (TextUtils.isEmpty(vm.getMessageId())) {
            return;
        }
        String msgId = vm.getMessageId();
        // The placeholder is looked up by the id that sendVideoPlaceholder stored on the item. If
        // the placeholder is missing, the upload result is dropped.
        EMMessage placeHolderMsg = conversation.getMessage(msgId, true);
        if (placeHolderMsg == null) {
            return;
        }
        String chatId = placeHolderMsg.getStringAttribute("to_chat", null);
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        // The upload is only sent from the chat that created the placeholder; results that belong
        // to another chat are ignored here.
        if (!TextUtils.equals(chatId, this.chatId)) {
            return;
        }
        // Clearing to_chat means a second callback for the same item fails the empty check above,
        // so the placeholder is sent only once.
        placeHolderMsg.setAttribute("to_chat", "");
        placeHolderMsg.setAttribute("temp_video_path", "");
        String attJsonStr = JsonParser.getInstance().toJson(att);
        try {
            JSONObject jsonAtt = new JSONObject(attJsonStr);
            placeHolderMsg.setAttribute("attachment", jsonAtt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageWithAttachment(placeHolderMsg, att, false);
    }

    @Override
    public void sendVideoPlaceholder(VideoSendHelper.VideoItem vm) {
        // A placeholder is created only once per video item; items that already carry a message id
        // are left unchanged.
        if (TextUtils.isEmpty(vm.getMessageId())) {
            EMMessage placeHolderMsg = EMMessage.createTxtSendMessage("[视频]", chatId);
            // The local path and target chat are stored on the saved message so sendVideoMessage
            // can later match the upload to this chat.
            placeHolderMsg.setAttribute("temp_video_path", vm.getVideoPath());
            placeHolderMsg.setAttribute("to_chat", chatId);
            GroupHelper.saveMessage(placeHolderMsg);
            // The item keeps the placeholder's id, which is how sendVideoMessage finds it again.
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

    @Override
    public void onAttachmentSent(int actionId, File output, final String text, long duration) {
        // actionId 0 sends voice with its transcribed text, 1 sends voice only, and any other
        // value sends the text alone.
        if (actionId == 0) {
            // The duration is passed in seconds, truncated by integer division: 2999 ms becomes
            // "2".
            sendVoice(output, "" + duration / 1000L, text);
        } else if (actionId == 1) {
            sendVoice(output, "" + duration / 1000L, null);
        } else {
            sendText(text, null);
        }
    }

    public class ChatMessageHandler extends Handler {

        public static final int MSG_REFRESH = 9;
        public static final int MSG_UPDATE_PROGRESS = 10;

        public ChatMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == MSG_REFRESH) {
                // A refresh only resumes the pending action while voice recording is still in
                // progress.
                if (ChattingActivity.this.inputMenu.isVoiceRecording()) {
                    ChattingActivity.resumePendingAction(ChattingActivity.this);
                }
            } else if (what == MSG_UPDATE_PROGRESS) {
                // arg1 carries the recording progress that is shown in the voice window.
                ChattingActivity.getVoiceRcdWindow(ChattingActivity.this).setProgress(msg.arg1);
            }
        }
    }

    /**
     * 加入直播
     */
    public void joinLive(ChatLiveInfo2 chatLiveInfo) {
        LiveParams liveParams = new LiveParams();
        // Integer.parseInt throws NumberFormatException if the puid is not numeric.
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

        String liveParamsJson = JsonParser.getInstance().toJson(liveParams);

        //        判断当前是否有直播
        if (!LiveSessionHelper.hasLive()) {//没有直播
            openLiveRoom(liveParamsJson, null);
            ContactPersonInfo curUser = new ContactPersonInfo();
            curUser.setName(chatLiveInfo.getUserName());
            curUser.setPic(chatLiveInfo.getIconUrl());
        } else {//有直播
            // State 1 means the session already has a player; any other state restores the
            // existing live room instead of switching to a new one.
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
                    try {
                        // Switches the existing player to the new stream instead of opening
                        // another room.
                        LiveSessionManager.getInstance().getPlayer().play(
                                liveParams,
                                liveParams.getLiveTitle());
                    } catch (LiveException e) {
                        Logger.error("live_tag", Log.getStackTraceString(e));
                    }
                }
            } else {
                LiveSessionHelper.restoreLive(this);
            }

        }

    }

    private void shareCircle(GroupChatInfo chatInfo) {
        if (chatInfo == null) {
            return;
        }
        FolderNavigator.open(this, "" + chatInfo.getCircleId(), null, chatInfo.getCircleName());
    }

    public class FileSaveCallback implements FileUploader.Callback {

        public File file;

        public FileSaveCallback(File file) {
            this.file = file;
        }

        @Override
        public void onSaveResult(Result result) {
            // Results that arrive after the activity starts finishing are ignored, and the
            // temporary file is kept in that case.
            if (ChattingActivity.this.isFinishing()) {
                return;
            }
            if (null == result) {
                return;
            }
            String jsonStr = result.getRawData();
            // The temporary file is deleted only after a non-empty response has been read, even
            // when the server reports failure.
            if (StringUtils2.isEmpty(jsonStr)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                boolean stateOK = json.optBoolean("result");
                String errorMsg = json.optString("msg");
                if (stateOK) {
                    ToastUtils.show(ChattingActivity.this, "保存成功");
                } else {
                    // When the save fails with no message, nothing is shown to the user.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show(ChattingActivity.this, errorMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
     * Rebuilds a text message from a server-side record and inserts it into the local
     * conversation. Records carrying an image or voice URL are skipped and yield null.
     */
    private EMMessage convertHxMessage(HxMessage hxMessage) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (TextUtils.isEmpty(hxMessage.getImg_url()) && TextUtils.isEmpty(hxMessage.getVoice_url())) {
            EMMessage msg = null;
            // A record whose tuid matches the current account is treated as sent by this user; any
            // other record is a received message.
            if (TextUtils.equals(uid, "" + hxMessage.getTuid())) {
                msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                msg.setTo(chatId);
            } else {
                msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                // A received group message is addressed to the group, while a received one-to-one
                // message is addressed to the current user.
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
            msg.setMsgId(hxMessage.getHx_msg_id());
            msg.setMsgTime(hxMessage.getMsg_time());
            // The message is marked acked and read so the rebuilt history produces no read
            // receipts and no unread badges.
            msg.setAcked(true);
            msg.setUnread(false);

            EMTextMessageBody body = new EMTextMessageBody(hxMessage.getContent());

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
            // Insertion happens before returning, so the caller receives a message that is already
            // stored in the conversation.
            conversation.insertMessage(msg);
            return msg;
        }
        return null;
    }

    @Override
    public String getReadStatus(EMMessage msg) {
        // Read status is only shown when a session is present; without one an empty string is
        // returned.
        if (groupInfo == null) {
            return "";
        }
        MsgReadUsers users = ReadStatusManager.getInstance().getReadUsers(msg);
        // Example: 3 readers out of 5 members renders as the has-read label followed by "3/5".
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
        Intent intent = new Intent(this, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sd);
        bundle.putInt("forwardMode", type);
        bundle.putParcelableArrayList("attachments", at);
        intent.putExtras(bundle);
        startActivityForResult(intent, intentFlag);
    }

    private int[] getAttentionTips(boolean isFriend, boolean isAttention) {
        int commonTip = 0;
        int event = 0;
        // Not following returns the mutual-follow tip. Following but not being friends returns the
        // follow-other tip. Friends get {0, 0}, meaning no tip.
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

}
