package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgBody;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.live.LiveController;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import app.core.base.view.ViewFinder;
import app.core.contacts.data.manager.AttentionManager;
import app.core.mobile.chat.ChatEventListener;
import app.core.mobile.chat.event.ChatListEvent;
import app.core.mobile.chat.helper.AttachmentSender;
import app.chat.group.GroupHelper;
import app.chat.group.GroupInfoManager;
import app.core.mobile.chat.helper.GroupMemberHelper;
import app.core.mobile.chat.helper.MessageSender;
import app.core.mobile.chat.menu.AttachmentMenu;
import app.core.mobile.chat.message.MessageFactory;
import app.core.mobile.chat.model.GroupInfo;
import app.core.mobile.chat.ui.ChatAdapter;
import app.chat.input.ChatFooterFragment;
import app.chat.input.ChatInputCallback;
import app.core.mobile.chat.ui.ChatListCallback;
import app.core.mobile.common.BaseChatActivity;
import app.core.mobile.forward.ForwardHelper;
import app.base.cache.ImageCacheUtils;
import app.common.json.JsonParser;
import app.common.util.ImageLoader2;
import app.common.util.ToastUtils;
import e.e.a.f_2;
import e.f0.a.b_2;
import e.f0.a.c_2;

import j.a.v0.g_2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChattingActivity extends BaseChatActivity implements View.OnClickListener, ChatInputCallback,
        EMCallBack, ChatListCallback, AbsListView.OnScrollListener, GroupMemberHelper.MemberListener,
        ChatFooterFragment.ChatFooterListener, SensorEventListener, AttachmentSender.PanelListener,
        ChatEventListener {
    public static final int REQUEST_CODE_MEDIA_EXTRA = 65328;
    public static final int REQUEST_CODE_MEDIA_SHUFFLE = 65321;
    public static final String LIVE_ANCHOR_ID_KEY = "sp_live_anchor_id";
    public static final String LIVE_CHAT_ID_KEY = "sp_live_chat_id";
    public static final int REQUEST_CODE_PICK_IMAGE = 65313;

    public static final int REQUEST_CLOUD_DISK = 65346;

    public LiveController liveController;
    public AttentionManager chatHelper2;

    public EMConversation conversation;
    public int chatMode2 = 0;

    public GroupInfo groupInfo;
    public boolean isFromNotification = false;

    /**
     * Background work (voice forwarding, image forwarding and saving) runs here, at most three
     * tasks at once.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(3);    // 线程池
    public Handler mainHandler = new Handler(); // 延迟任务

    public Handler messageHandler = new ChatMessageHandler(null);

    public SharedPreferences sharedPreferences;

    public MessageSender messageSender;

    public AttachmentMenu attachmentMenu;

    public c_2 permissionHelper;

    /**
     * UI控制区域（聊天记录区域、输入框区域）
     */
    public ChatRecordListView recordListView;
    public ChatFooterFragment inputMenu;
    public ViewGroup bottomContainer;
    public TextView titleView;

    public AutoSizeTextView subtitleView;
    public TextView subtitleView2;
    public boolean isGroupChat = false;
    public boolean hasMore = false;

    public int columnWidth = 0;
    public Button sendButton;
    public TextView atMeTextView;

    public List<String> atMeList;
    public String chatName;
    public String chatId;
    public GroupInfoManager chatGroupInfo;
    public ContactPersonInfo contactInfo;
    public VoiceRcdWindow voiceRecordWindow;
    public View loadingView2;
    public ChatAdapter chatAdapter;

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

    public boolean isCurrentUserOwner() {
        // With no group info loaded (including one-to-one chats), the user is never treated as
        // owner.
        if (groupInfo == null) {
            return false;
        }
        String userId = AccountManager.getInstance().getAccount().getUid();
        // Compares against the current account's uid. If the group has no owner uid, this throws
        // rather than returning false.
        return groupInfo.getOwnerUid().equals(userId);
    }

    public static void sendAttachmentMessage(ChattingActivity activity, EMMessage message, Attachment attachment) {
        activity.sendMessageWithAttachment(message, attachment);
    }

    /**
     * 请求阅读存储卡权限
     */
    public void checkStoragePermission() {
        permissionHelper.e("android.permission.READ_EXTERNAL_STORAGE")
                .i((g_2<b_2>) result -> {
                    if (result.b) {
                        showAlbumPreview();
                    } else {
                        ToastUtils.showResource(this, R.string.public_permission_external_storage_failed);
                    }
                });
    }

    public void stopVoicePlayback() {
        if (ImageLoader2.isActivityDestroyed(this)) {
            return;
        }
        // The popup is dismissed through a posted runnable, and it is looked up again at run time
        // since it may already be gone.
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

    private void copyToClipboard(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);
    }

    /**
     * 发送图片操作
     */
    private void sendFileByPath(String filePath) {
        // An empty path is ignored. Despite the name, the file is sent as a non-original image.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        sendImage(file, false);
    }

    public static void sendMessageWithExtras(ChattingActivity chattingActivity, String sendId, String message, boolean isGroupChat, int chatMode2) {
        chattingActivity.openValidateFriend(sendId, message, isGroupChat, chatMode2);
    }

    private void exportChatAction(final boolean isFlash) {
        String title;
        // Group exports use a fixed title. One-to-one exports name both the peer and the current
        // user.
        if (isGroupChat) {
            title = "群聊的聊天记录";
        } else {
            String userName = AccountManager.getInstance().getAccount().getName();
            title = chatName + "和" + userName + "的聊天记录";
        }

        // The loading view is shown until either callback hides it. Both callbacks skip the UI
        // work if the activity was destroyed meanwhile.
        loadingView2.setVisibility(View.VISIBLE);
        AttachmentSender.getInstance().exportChat(this, isFlash, conversation, title, 9, 65364,
                new AttachmentSender.SendCallback() {
                    @Override
                    public void onSendComplete(List<Attachment> list) {
                        if (ImageLoader2.isActivityDestroyed(ChattingActivity.this)) {
                            return;
                        }
                        loadingView2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSendError(String error) {
                        if (ImageLoader2.isActivityDestroyed(ChattingActivity.this)) {
                            return;
                        }
                        loadingView2.setVisibility(View.GONE);
                        // An empty error text falls back to a generic failure message so the toast
                        // is never blank.
                        if (TextUtils.isEmpty(error)) {
                            error = "操作失败";
                        }
                        ToastUtils.show(ChattingActivity.this, error);
                    }
                });
    }

    private void updateEmptyConversation(boolean create) {
        // Group chats never get a placeholder empty message; this only applies to one-to-one
        // chats.
        if (isGroupChat) {
            return;
        }
        // add empty message
        if (create) {
            // The placeholder is added only when the conversation has no messages, so repeated
            // calls never stack up duplicate empty messages.
            if (conversation.getAllMsgCount() <= 0) {
                EMMessage emptyMessage = MessageFactory.createEmptyMessage();
                emptyMessage.setMsgTime(System.currentTimeMillis());
                emptyMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
                emptyMessage.setTo(chatId);
                GroupHelper.addEmptyMessage(emptyMessage);
            }
        } else {
            // This only removes a conversation that consists solely of the placeholder empty
            // message. A conversation with any real message is left alone, so the placeholder
            // never deletes history.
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
                // Sent voice messages are read from the local path directly. Received ones are
                // re-downloaded only when the local file is missing or the receive failed.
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
                        // This is a blocking download, which is acceptable only because it runs
                        // inside doInBackground. If it fails, the file check below leaves
                        // voiceFile null and forwarding reports failure.
                        EMClient.getInstance().chatManager().downloadAttachment(message);
                        File file = new File(voiceBody.getLocalUrl());
                        if (file.exists() && file.isFile()) {
                            voiceFile = resolveFile(ChattingActivity.this, new File(voiceBody.getLocalUrl()));
                        }
                    }
                }
                // With no usable local voice file, the task returns null and onPostExecute shows
                // the failure toast.
                if (voiceFile == null) {
                    return null;
                }

                String userId = message.getFrom();
                String userName = "未命名";
                // Contact lookup errors are swallowed so a missing contact only falls back to the
                // default name rather than aborting the forward.
                try {
                    ContactPersonInfo contactPersonInfo = AttentionManager.getInstance(getApplicationContext()).getContactPerson(userId);
                    if (contactPersonInfo != null) {
                        userName = contactPersonInfo.getName();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return AttachmentSender.getInstance().sendVoice(voiceFile, voiceBody.getLength(), userName + "的语音消息");
            }

            @Override
            public void onPostExecute(Attachment attachment) {
                // The task may finish after the activity is gone. Touching views or showing toasts
                // then would fail, so it bails out.
                if (ImageLoader2.isActivityDestroyed(ChattingActivity.this)) {
                    return;
                }
                if (attachment != null) {
                    forwardAttachment(ChattingActivity.this, message, attachment);
                } else {
                    ToastUtils.show(ChattingActivity.this, "转发失败！");
                }
            }

        };
        // Tasks are skipped once the pool is shut down, since submitting to a shut-down executor
        // throws. No loading view is shown in that case.
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService);
        }

    }

    public static String getMessageExtJson(EMMessage chatMessage) {
        Map<String, Object> ext = chatMessage.ext();
        if (ext == null || ext.isEmpty()) {
            return null;
        }
        return JsonParser.getInstance().toJson(ext);
    }

    public static String getFileRemoteUrl(EMMessage chatMessage) {
        String remoteUrl = null;
        EMMessageBody chatMessageBody = chatMessage.getBody();
        if (chatMessageBody instanceof EMFileMessageBody) {
            remoteUrl = ((EMFileMessageBody) chatMessageBody).getRemoteUrl();
        }
        return remoteUrl;
    }

    private void forwardMessage(final EMMessage message) {
        if (message.getType() == EMMessage.Type.VOICE) {
            forwardVoiceMessage(message);
        }
        // 发送图片
        else if (message.getType() == EMMessage.Type.IMAGE) {
            AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
                @Override
                public File doInBackground(Void... params) {
                    EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                    if (TextUtils.isEmpty(imgBody.getLocalUrl())) {
                        return null;
                    }

                    File localUrl = new File(imgBody.getLocalUrl());
                    // 存在文件，直接转发
                    if (localUrl.exists() && localUrl.isFile()) {
                        return localUrl;
                    }

                    String remoteUrl = imgBody.getRemoteUrl();
                    String cachePath = ImageCacheUtils.getCacheFileName(remoteUrl);
                    File cacheFile = new File(cachePath);

                    // 使用缓存文件
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        return cacheFile;
                    }

                    try {
                        File file = (File) f_2.f(getApplicationContext())
                                .load(remoteUrl)
                                .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                        if (file != null && file.exists() && file.isFile()) {
                            // If the rename fails (for example across filesystems), the downloaded
                            // file is still used in place.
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
                    // A null or missing file silently ends the forward; no error toast is shown
                    // here, unlike the voice and save paths.
                    if (imgFile != null && imgFile.exists() && imgFile.isFile()) {
                        EMImageMessageBody imageBody = new EMImageMessageBody(imgFile);
                        imageBody.setSendOriginalImage(true);
                        ((EMImageMessageBody) message.getBody()).getRemoteUrl();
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

            SourceData sourceData = new SourceData();
            ArrayList<String> textContent = new ArrayList<String>();
            textContent.add(content);
            sourceData.setTextContent(textContent);
            // Text is forwarded as a single-item text list through the generic forward flow rather
            // than resent in this chat.
            forwardMessage(4, sourceData, null, 65365);
        } else {
            // Message types other than voice, image and text are resent here with their original
            // body.
            sendMessageBody(message.getType(), message.getBody());
        }
    }

    private void shareMessageToChat(EMMessage message) {
        // 添加引用
        mainHandler.postDelayed(() -> {
            if (ImageLoader2.isActivityDestroyed(ChattingActivity.this)) {
                return;
            }
            inputMenu.showReply(buildReplyMessage(message), isGroupChat);
        }, 100);
    }

    private void replyMessage(EMMessage emMessage) {
        // In a group, reply opens a private chat with the sender, carrying the quoted message as
        // JSON. An unknown sender aborts. In a one-to-one chat, it just goes back.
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
            ChattingActivity.startWithIntent(this, i);
        } else {

            onBackPressed();
        }

    }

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
                    // Every branch returns a copy made by copyFileToChat, so the saved file is
                    // never the SDK's or the cache's own file.
                    return copyFileToChat(ChattingActivity.this, localUrl);
                }


                String remoteUrl = imgBody.getRemoteUrl();
                String cachePath = ImageCacheUtils.getCacheFilePath(remoteUrl);
                File cacheFile = new File(cachePath);

                // 使用缓存文件
                if (cacheFile.isFile()) {
                    return copyFileToChat(ChattingActivity.this, cacheFile);
                }

                try {
                    File file = (File) f_2.f(getApplicationContext())
                            .load(remoteUrl)
                            .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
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

    private void saveMessageMedia(EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            saveImageMessage(message);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            playVoiceMessage(message);
        }
    }


    public void scrollToBottomDelayed(boolean delay) {
        // The scroll to the bottom is delayed by 500 ms.
        showChatPageDelayed(delay, 500);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // Restores the peer id saved below so the chat reopens on the same conversation after
        // process recreation.
        chatId = savedInstanceState.getString("toChatUsername");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("toChatUsername", chatId);
    }

    /**
     * 发送资源列表数据
     */
    private void sendResourceList(List<Resource> resourceList) {
        // Null or empty input sends nothing. Resources that cannot be converted are dropped rather
        // than failing the whole batch.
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

    public static void sendAttachmentAction(ChattingActivity activity, EMMessage emMessage, Attachment attachment) {
        activity.handleMessageAttachment(emMessage, attachment);
    }

    private void saveDraft(String message, String refMessage) {
        // 内容和引用都为空时不保存
        if (TextUtils.isEmpty(message.trim()) && TextUtils.isEmpty(refMessage)) {
            return;
        }

        String existsMessage = getSavedMessage();
        String existsMsgRef = getSavedReplyMessage();
        // Writes only when the text or the quoted reply differs from the saved draft. Reopening an
        // unchanged draft therefore keeps its original timestamp.
        if (!TextUtils.equals(existsMessage, message) || !TextUtils.equals(existsMsgRef, refMessage)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Draft keys are per chat (prefix plus chatId), so chatId must be set before saving or
            // all drafts collide under the same key.
            editor.putString("message_" + chatId, message);
            editor.putString("message_reply_" + chatId, refMessage);
            editor.putLong("message_time_" + chatId, System.currentTimeMillis());
            editor.commit();
        }
    }


    private ChatMsgReply buildReplyMessage(EMMessage message) {
        ChatMsgReply replyMessage = new ChatMsgReply();
        replyMessage.setUid(message.getFrom());
        // This assumes the sender is a known contact; getContactPerson returning null would throw
        // here.
        replyMessage.setName(chatHelper2.getContactPerson(message.getFrom()).getShowName());
        replyMessage.setTimestamp(message.getMsgTime());
        replyMessage.setMessageId(message.getMsgId());
        ChatMsgBody body = new ChatMsgBody();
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
        // Schedules nine countdown ticks at 51..59 seconds, each carrying the seconds left in arg1
        // (i=51 gives 9, i=59 gives 1). After that comes a final what=9 message at 60.2 s, so the
        // last tick always lands before the finish message.
        for (int i = 51; i < 60; i++) {
            Message message = new Message();
            message.what = 10;
            message.arg1 = 60 - i;
            messageHandler.sendMessageDelayed(message, i * 1000);
        }
        // The extra 200 ms keeps the what=9 message behind the last what=10 tick (59 s), even if
        // the handler is slow.
        messageHandler.sendEmptyMessageDelayed(9, 60 * 1000 + 200);
    }

    /**
     * 发送分组列表数据
     */
    private void sendGroupList(ArrayList<Group> list) {
        // Same contract as sendResourceList: empty input is a no-op and unconvertible groups are
        // skipped.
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
        // A null or empty list means no pending @-mentions, so there is nothing to update.
        if (atMeList == null || atMeList.isEmpty()) {
            return;
        } else if (atMeList.contains(username)) {
            atMeList.remove(username);
        }

        // When the last mention is removed, the banner is hidden and the list is reset to null, so
        // later calls take the early return.
        if (atMeList.isEmpty()) {
            atMeTextView.setVisibility(View.GONE);
            atMeList = null;
        } else {
            atMeTextView.setText(getString(R.string.n_at_me, atMeList.size()));
        }
    }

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
        ToastUtils.showResource(this, R.string.more_than_maximum_limit);
    }


    public static void sendMixedList(ChattingActivity chattingActivity, ArrayList list, List list1) {
        chattingActivity.sendTopicFolders(list, list1);
    }

    public static void showMessageDetail(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.showDeleteMessageDialog(emMessage);
    }

    public static void deleteMessageAction(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.showRecallDialog(emMessage);
    }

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

    public static void saveAttachment(ChattingActivity chattingActivity, EMMessage emMessage, Attachment attachment) {
        chattingActivity.sendAttachmentOrText(emMessage, attachment);
    }

    public static void handleMessageAction(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.removeMessageFromConversation(emMessage);
    }

    public static void favoriteMessage(ChattingActivity chattingActivity, EMMessage emMessage) {
        chattingActivity.revokeMessage(emMessage);
    }

    public static void saveFileAction(ChattingActivity chattingActivity, File file) {
        chattingActivity.saveFile(file);
    }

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
}
