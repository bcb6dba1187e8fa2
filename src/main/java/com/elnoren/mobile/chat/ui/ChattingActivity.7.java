package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.common.image.ImageCache;
import app.common.json.JsonHelper;
import app.common.task.TaskCallback2;
import com.android.common.utils.CommonUtils;
import app.common.util.ToastUtils;
import app.core.mobile.base.BaseChatActivity;
import app.core.mobile.chat.ChatPageCallback;
import app.core.mobile.chat.event.ChatRefreshEvent;
import app.chat.group.GroupHelper;
import app.chat.group.GroupMemberProvider;
import app.core.mobile.chat.helper.MessageMenuHelper;
import app.core.mobile.chat.helper.MessageReadHelper;
import app.chat.group.NoteUploadHelper;
import app.core.mobile.chat.helper.VoicePlayer;
import app.core.mobile.chat.helper.VoiceToTextHelper;
import app.core.mobile.chat.model.GroupInfoWrapper;
import app.core.mobile.chat.util.MessageFactory;
import app.core.mobile.chat.util.VoiceToTextCache;
import app.core.mobile.chat.view.ChatAdapter;
import app.chat.input.ChatFooterFragment;
import app.chat.input.ChatInputCallback;
import app.core.mobile.chat.view.MessageItemCallback;
import app.core.mobile.clouddisk.CloudDiskManager;
import app.core.mobile.clouddisk.CloudDiskSelector;
import app.core.mobile.clouddisk.CloudFileConverter;
import app.mobile.main.common.AppConstants;
import app.core.mobile.forward.ForwardHelper;
import app.core.mobile.media.AlbumProvider;
import app.core.mobile.notebook.NoteBookConverter;
import app.core.mobile.transfer.NoteEventListener;
import app.core.mobile.viewer.launch.AttachmentLauncher;
import app.core.navigation.ActivityStackManager;
import app.core.storage.StoragePaths;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 聊天界面
 */
public class ChattingActivity extends BaseChatActivity implements View.OnClickListener, ChatInputCallback, EMCallBack, MessageItemCallback,
        AbsListView.OnScrollListener, MessageMenuHelper.MenuListener, ChatFooterFragment.ChatFooterListener,
        SensorEventListener, VoicePlayer.PlayListener, ChatPageCallback {

    public static final int REQUEST_CODE_PERMISSION = 65331;
    public static final int REQUEST_CODE_PICK_IMAGE = 65313;
    public static final int REQUEST_CODE_MEDIA_RESUME = 65316;

    public AlbumProvider albumProvider;

    public GroupMemberProvider atManager;

    public boolean editMode;
    public ViewGroup batchEditLayout;

    public View tipView;

    public TextView titleView;

    public AutoSizeTextView subtitleView;
    public TextView subtitleView2;

    public ChatRecordListView recordListView;
    public ChatFooterFragment inputMenu;
    public ViewGroup bottomContainer;
    public Button sendButton;

    public ContactPersonInfo contactInfo;
    public GroupInfoWrapper groupInfo;
    public String chatId;
    public ChatAdapter chatAdapter;
    public EMConversation conversation;

    public VoiceRcdWindow voiceRecordWindow;
    public Button detailButton;

    public View loadingView2;

    public View contentView2;

    public boolean isGroupChat = false;
    public int chatMode = 0;

    public Handler mainHandler = new Handler();

    /**
     * This pool is shared by image sending, group saving and voice downloads, so at most three of
     * these background tasks run at the same time.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(3);

    public boolean isFromNotification = false;

    @Override
    public void showInputTip(boolean visible) {
        if (visible) {
            subtitleView2.setVisibility(View.VISIBLE);
        } else {
            subtitleView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageCountChanged(int count) {
        // The tip is hidden only at a count of exactly zero. Any other value shows it.
        if (count == 0) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    public void sendAlbumItems(final List<AlbumItem> albumItems) {
        if (albumItems == null || albumItems.isEmpty()) {
            return;
        }

        // Images are published one at a time, 300 ms apart, so each sendImage runs on the main
        // thread in list order rather than all at once.
        AsyncTask<Void, AlbumItem, Void> task = new AsyncTask<Void, AlbumItem, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                for (AlbumItem item : albumItems) {
                    AlbumItem albumItem = item;
                    publishProgress(albumItem);
                    SystemClock.sleep(300);
                }
                return null;
            }

            @Override
            public void onProgressUpdate(AlbumItem... values) {
                AlbumItem albumItem = values[0];
                sendImage(new File(albumItem.getMediaPath()), albumItem.isUploadOriginal());
            }
        };
        // Nothing is sent once the executor has been shut down.
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService, new Void[0]);
        }
    }

    public static void startGroupChat(Context context, String groupName) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("imGroupName", groupName);
        context.startActivity(intent);
    }

    /**
     * 按会话类型打开聊天，找不到会话或群组时返回 false
     */
    public static boolean startChat(Context context, String id) {
        Intent intent = new Intent(context, ChattingActivity.class);
        // An existing conversation decides between group and single chat by its type. Without one,
        // the id must name a known group, otherwise nothing is started and false is returned.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id);
        if (conversation != null) {
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                intent.putExtra("imGroupName", id);
            } else {
                intent.putExtra("imUsername", id);
            }
        } else {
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

    public void onGroupLoaded(EMGroup group) {
        if (group == null) {
            return;
        }
        groupInfo = new GroupInfoWrapper(group);
        saveGroupInfo(groupInfo);
        chatId = groupInfo.getGroupId();
        refreshHeader();
        updateGroupViews();
        // When the chat was opened from a notification, the group is read again after 5 seconds
        // and the chat info is loaded with a 10 ms delay. Otherwise the group passed in is used
        // with a 500 ms delay. The flag is cleared so the delayed re-read happens once.
        if (isFromNotification) {
            // 延时后重新读取群组信息
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFromNotification(ChattingActivity.this, false);
                    // The group is looked up again by id rather than reusing the captured object.
                    // If the lookup returns null, the current groupInfo is kept.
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

    public void sendFileByPath(String path, String label) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        sendFile(new File(path), label, null);
    }

    /**
     * Notes that cannot be converted are skipped rather than aborting the whole batch.
     */
    private void sendNotes(ArrayList<Note> notes) {
        if (notes == null || notes.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Note note : notes) {
            Attachment attachment = ForwardHelper.fromNote(this, note, AccountManager.getInstance().getCurrentUser());
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        sendAttachments(attachments);
    }

    private void sendNoteBooks(ArrayList<NoteBook> noteBooks) {
        if (noteBooks == null || noteBooks.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (NoteBook book : noteBooks) {
            // A notebook can expand to several attachments. Notebooks that yield none are skipped.
            List<Attachment> bookAttachments = NoteBookConverter.toAttachments(this, book);
            if (bookAttachments != null && !bookAttachments.isEmpty()) {
                attachments.addAll(bookAttachments);
            }
        }
        sendAttachments(attachments);
    }

    public boolean sendMessage(EMMessage message) {
        return doSendMessage(message, false);
    }

    public boolean sendTextMessage(CharSequence text, ChatMsgReply reply) {
        String content = text.toString();
        // Text made only of whitespace is rejected with a toast, and false is returned without
        // building a message.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.showText(this, "\u4e0d\u80fd\u53d1\u9001\u7a7a\u767d\u6d88\u606f");
            return false;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        // Mentions are only attached in group chats, as a JSON array under "atToInfo". If the JSON
        // cannot be parsed, the message is still sent without mentions.
        if (isGroupChat) {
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
        // The input is cleared before sending, so it is reset even if the send fails.
        resetInput();
        return sendMessage(message);
    }

    private void sendMessageWithAttachment(EMMessage message, Attachment attachment) {
        if (attachment != null) {
            forwardAttachment(message, attachment);
        } else {
            forwardMessage(message);
        }
    }


    private void chooseCloudDiskAndForward(final Attachment attachment) {
        CloudDiskSelector.select(ChattingActivity.this, new CloudDiskSelector.CloudDiskSelectListener() {
            @Override
            public void onSelected(CloudDiskFile1 diskFile1, CloudDiskFile1 childDiskFile) {
                CloudDiskManager.getInstance(ChattingActivity.this)
                        .saveAttachment(ChattingActivity.this, attachment, diskFile1, childDiskFile,
                                new CloudDiskManager.SaveCallback() {
                                    @Override
                                    public void onResult(int type, String message) {
                                        ToastUtils.showText(ChattingActivity.this, message);
                                    }
                                });
            }

            @Override
            public void onCancel() {

            }
        });
    }



    private void forwardAttachment2(final EMMessage message, Attachment attachment) {
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        // The upload is tagged with type 26, the chat source and the current chatId before the
        // result is shared into the message.
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setFrom(AppConstants.CHAT_FROM);
        uploadAttachment.setId(chatId);
        NoteUploadHelper.getInstance(this).upload(uploadAttachment, new NoteEventListener() {
            @Override
            public void onError(UploadAttachment uploadAttachment) {
                // Upload callbacks can arrive after the activity is gone, so each one checks that
                // first before touching views.
                if (CommonUtils.isActivityGone(ChattingActivity.this)) return;

                loadingView2.setVisibility(View.GONE);
                ToastUtils.showText(ChattingActivity.this, "转发失败！");
            }

            @Override
            public void onProgress(UploadAttachment uploadAttachment, int progress, int total) {

            }

            @Override
            public void onSuccess(UploadAttachment uploadAttachment) {
                if (CommonUtils.isActivityGone(ChattingActivity.this)) return;

                loadingView2.setVisibility(View.GONE);
                shareAttachment(ChattingActivity.this, message, uploadAttachment.getAttachment());
            }

            @Override
            public void onFailure(UploadAttachment uploadAttachment) {
                if (CommonUtils.isActivityGone(ChattingActivity.this)) return;

                loadingView2.setVisibility(View.GONE);
                ToastUtils.showText(ChattingActivity.this, "转发失败！");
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
        // Callers must pass a VOICE message, because the body is cast without a type check.
        final EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        String voiceFilePath = voiceBody.getLocalUrl();
        final File voiceFile = new File(voiceFilePath);

        // Conversion needs the voice file on disk. If it is absent, the attachment is downloaded
        // in the background and a refresh event is posted, so the user can try again.
        if (voiceFile.exists() && voiceFile.isFile()) {
            final String messageId = message.getMsgId();
            // Show status 2 marks "converting" while the request is running. Status 1 means the
            // text is shown and 0 means it is collapsed, matching toggleVoiceToText.
            VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
            voiceToTextCacheBean.setId(messageId);
            voiceToTextCacheBean.setShowStatus(2);
            chatAdapter.notifyDataSetChanged();
            VoiceToTextCache.getInstance().put(messageId, voiceToTextCacheBean);
            VoiceToTextHelper.convert(this, voiceFilePath, new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    // The in-progress entry is always removed, even on error or when the activity
                    // is gone, so the item never stays stuck in the converting state. On success
                    // it is put back with status 1.
                    VoiceToTextCache.getInstance().remove(messageId);
                    if (CommonUtils.isActivityGone(ChattingActivity.this)) {
                        return;
                    }
                    if (result != null) {
                        TData tData = (TData) result;
                        if (tData.getResult() == 1) {
                            VoiceToTextResult data = (VoiceToTextResult) tData.getData();

                            String messageId = message.getMsgId();
                            VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
                            voiceToTextCacheBean.setId(messageId);
                            voiceToTextCacheBean.setText(data.getResult());
                            voiceToTextCacheBean.setShowStatus(1);
                            VoiceToTextCache.getInstance().put(messageId, voiceToTextCacheBean);

                            // The text is stored on the message itself, so after the in-memory
                            // cache is cleared, toggleVoiceToText can rebuild the entry without
                            // converting again.
                            message.setAttribute("voiceToTextShow", data.getResult());
                            // Reading the transcript counts as listening, but only for received
                            // voice messages that were not yet listened to. A failed read ack
                            // leaves the message unmarked.
                            if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
                                try {
                                    EMClient.getInstance().chatManager().ackMessageRead(chatId, messageId);
                                    MessageReadHelper.markVoiceListened(ChattingActivity.this, message);
                                    message.setListened(true);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The message is persisted after its attributes and listened flag
                            // change, so they survive a reload.
                            EMClient.getInstance().chatManager().updateMessage(message);
                        } else {
                            ToastUtils.showText(ChattingActivity.this, tData.getErrorMsg());
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                }
            });
        } else {
            ToastUtils.showText(ChattingActivity.this, "操作失败,请稍候重试");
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
            // The download uses the shared three-thread executor.
            task.executeOnExecutor(executorService, new Void[0]);
        }
    }

    /**
     * A voice message counts as voice-to-text only if it carries the "voiceToText" attribute.
     */
    private boolean isVoiceToText(EMMessage emMessage) {
        return emMessage.getType() == EMMessage.Type.VOICE
                && emMessage.getStringAttribute("voiceToText", null) != null;
    }

    /**
     * The commit is synchronous, so the time is stored before this method returns.
     */
    public void saveLastPictureTime(long pictureTime) {
        SharedPreferences setting = getSharedPreferences("recent_picture", 0);
        SharedPreferences.Editor edit = setting.edit();
        edit.putLong("last_picture_time", pictureTime);
        edit.commit();
    }

    private void openAttachment(Attachment attachment) {
        AttachmentLauncher.launch(this, 1, JsonHelper.getInstance().toJson(attachment));
    }

    /**
     * 视频附件需先取得封面尺寸再发送
     */
    private void sendCloudDiskFiles(List<CloudDiskFile1> srcFiles) {
        if (srcFiles == null || srcFiles.isEmpty()) {
            return;
        }
        final List<Attachment> attachments = new ArrayList<>();
        final List<AttVideo> videoList = new ArrayList<>();
        for (CloudDiskFile1 src : srcFiles) {
            Attachment attachment = ((CloudFileConverter) null).toAttachment(src);
            if (attachment != null) {
                if (attachment.getAtt_video() != null) {
                    videoList.add(attachment.getAtt_video());
                }
                attachments.add(attachment);
            } else {
                attachments.add(ForwardHelper.fromCloudFile(src));
            }
        }
        if (videoList.isEmpty()) {
            sendAttachments(attachments);
        } else {
            // The latch counts one per video cover. Covers already in the local cache count down
            // immediately, while the others count down when their bitmap arrives.
            final CountDownLatch latch = new CountDownLatch(videoList.size());
            for (int i = 0; i < videoList.size(); i++) {
                final AttVideo video = videoList.get(i);
                String remotePath = video.getCoverUrl();
                String localPath = ((ImageCache) null).getCachePath(remotePath);
                File file = new File(localPath);
                if (file.isFile()) {
                    latch.countDown();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the bounds are decoded, so the width and height are read without
                    // loading the cover into memory.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(localPath, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    video.setVideoWidth(width);
                    video.setVideoHeight(height);
                } else {
                    loadingView2.setVisibility(View.VISIBLE);
                    loadBitmapLiveData(file, remotePath).observeForever(new Observer<Bitmap>() {
                        @Override
                        public void onChanged(@Nullable Bitmap bitmap) {
                            latch.countDown();
                            // A null or recycled bitmap still counts down, so the video keeps
                            // whatever size it already had.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                video.setVideoWidth(width);
                                video.setVideoHeight(height);
                            }
                            if (latch.getCount() == 0) {
                                sendAttachments(attachments);
                                // The loading view is only touched while the activity is still
                                // alive, because this observer is not tied to the activity
                                // lifecycle.
                                if (!CommonUtils.isActivityGone(ChattingActivity.this)) {
                                    loadingView2.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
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
        // Deleting a group message can leave the conversation empty or holding only a local tip.
        // This block keeps exactly one local tip message in that case, timestamped with the
        // deleted message's time.
        conversation.removeMessage(message.getMsgId());
        if (!isGroupChat) {
            return;
        }
        // This only runs when at most one message remains. If that message is a real chat message,
        // nothing more is done. If it is a local tip, the conversation is deleted and a fresh tip
        // is inserted. If nothing remains, a tip is inserted directly.
        if (conversation.getAllMsgCount() <= 1) {
            EMMessage lastMessage = conversation.getLastMessage();
            // The time is read before the tip is built so the new tip sits where the deleted
            // message was in the timeline.
            long msgTime = message.getMsgTime();
            if (lastMessage != null) {
                if (MessageFactory.isLocalTipMessage(lastMessage)) {
                    GroupHelper.deleteConversation(this, chatId);
                } else {
                    return;
                }
            }
            EMMessage message2 = MessageFactory
                    .createLocalTipMessage();
            message2.setMsgTime(msgTime);
            message2.setFrom(AccountManager.getInstance().getCurrentUser().getUid());
            message2.setTo(chatId);
            // 插入消息
            GroupHelper.insertMessage(message2);
        }
    }

    public static String getChatTitle(ChattingActivity activity, String userName) {
        return activity.copyFileToCache(userName);
    }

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
     * Entering this mode hides input, the footer panel and the detail button and shows the batch
     * layout. Leaving it also stops any voice playback.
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
        // Withdraw only moves when both buttons are present. It is removed first and then inserted
        // at forward's new index, so it ends up directly before forward. For example, [copy,
        // forward, delete, withdraw] becomes [copy, withdraw, forward, delete].
        if (buttons.contains(PopupItemButton.BUTTON_FORWARD)
                && buttons.contains(PopupItemButton.BUTTON_WITHDRAW)) {
            boolean b = buttons.remove(PopupItemButton.BUTTON_WITHDRAW);
            // The index is taken after the removal, because removing withdraw can shift forward's
            // position.
            int indexOfForward = buttons.indexOf(PopupItemButton.BUTTON_FORWARD);
            if (b) {
                buttons.add(indexOfForward, PopupItemButton.BUTTON_WITHDRAW);
            }
        }
    }



    @Override
    public void onAtTextInput(String text) {
        atManager.handleAtText(text);
    }


    /**
     * Any running ChattingActivity is finished first, so only one chat screen stays on the stack
     * with the new extras.
     */
    public static void startWithIntent(Context activity, Intent intent) {
        ActivityStackManager.getInstance().finishActivity(ChattingActivity.class);
        Intent chatIntent = new Intent(activity, ChattingActivity.class);
        chatIntent.putExtras(intent);
        activity.startActivity(chatIntent);
    }

    public void sendAttachments(final List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        // Each attachment waits 180 ms before and 180 ms after it is handed to the main thread,
        // which gives about 360 ms between sends. For example, five attachments take roughly 1.8
        // seconds.
        AsyncTask<Void, Attachment, Boolean> task = new AsyncTask<Void, Attachment, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                for (Attachment item : attachments) {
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
        // Unlike the album path, this runs on the global pool, so it still works after
        // executorService is shut down.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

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


    private File copyVoiceToCache(File targetFile) {
        // Returns null when the source is missing or is not a regular file.
        if (targetFile == null || !targetFile.isFile()) {
            return null;
        }
        // Copies go to a temp folder that is created if missing. The file is named with a
        // seconds-resolution timestamp, so two copies made in the same second share a name.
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
        // Returns true only when three things hold: the sender is neither the owner nor an admin,
        // an admin list exists, and the current user is in it. An empty or missing admin list
        // always gives false.
        if (groupInfo == null || emMessage == null) {
            return false;
        }
        String ownerId = groupInfo.getOwnerId();
        List<String> adminList = groupInfo.getAdminIds();
        String from = emMessage.getFrom();
        String myUid = AccountManager.getInstance().getCurrentUser().getUid();
        // The owner is checked before the admin lists are looked at, so a message from the owner
        // is never counted even if the owner is also listed as an admin.
        if (TextUtils.equals(ownerId, from)) {
            return false;
        }
        if (adminList == null || adminList.isEmpty()) {
            return false;
        }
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
        // An existing cache entry just flips between shown (1) and collapsed (0). Any other
        // status, including converting, becomes shown.
        String messageId = message.getMsgId();
        VoiceToTextCacheBean cacheBean = VoiceToTextCache.getInstance().get(messageId);
        if (cacheBean != null) {
            int showStatus = cacheBean.getShowStatus();
            if (showStatus == 1) {// 显示->收起
                cacheBean.setShowStatus(0);
            } else {
                cacheBean.setShowStatus(1);
            }
            chatAdapter.notifyDataSetChanged();
        } else {
            // With no cache entry, stored text is reused before falling back to a new conversion.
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


    public static void deleteMessage(ChattingActivity activity, EMMessage emMessage) {
        activity.showMessageText(emMessage);
    }

    public static void deleteMessages(ChattingActivity activity, List emMessages) {
        activity.sendCloudDiskFiles(emMessages);
    }

    public static void resendAttachment(ChattingActivity activity, EMMessage emMessage, Attachment attachment) {
        activity.forwardChatMessage(emMessage, attachment);
    }

    public static void updateGroupChatInfo(ChattingActivity activity, GroupChatInfo data) {
        activity.shareCircle(data);
    }

    public static boolean setFromNotification(ChattingActivity activity, boolean value) {
        // The assignment's value is returned, so callers get back exactly the flag that was set.
        return activity.isFromNotification = value;
    }
}
