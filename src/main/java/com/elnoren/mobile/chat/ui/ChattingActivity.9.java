package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.RedPacketPayStatusInfo;
import com.elnoren.mobile.chat.bean.AttShareTeacherScreen;
import com.elnoren.mobile.chat.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TMsg;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.common.json.JsonParser;
import app.common.task.PostTaskWithResult;
import app.common.task.TaskCallback2;
import app.common.util.ActivityUtil;
import app.study.contacts.core.ContactLoadCallback;
import app.study.contacts.core.sync.ContactSyncManager;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.base.common.input.DialogHelper;
import app.net.ApiUrls;
import app.study.mobile.attachment.AppRouter;
import app.study.mobile.base.BaseChatActivity;
import app.study.mobile.chat.ChatEventListener;
import app.study.mobile.chat.event.ImageSavedEvent;
import app.study.mobile.chat.manager.AttachmentSender;
import app.study.mobile.chat.manager.ChatNotifier;
import app.chat.group.GroupHelper;
import app.study.mobile.chat.manager.MessageFactory;
import app.study.mobile.chat.manager.MessageSender;
import app.study.mobile.chat.ui.ChatAdapter;
import app.chat.input.ChatFooterFragment;
import app.chat.input.ChatInputCallback;
import app.study.mobile.chat.ui.ChatViewCallback;
import app.study.mobile.chat.widget.AttachmentMenu;
import app.study.mobile.chat.widget.ChatPopupWindow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends BaseChatActivity implements View.OnClickListener, ChatInputCallback,
        EMCallBack, ChatViewCallback,
        AbsListView.OnScrollListener,
        AttachmentSender.SendCallback,
        ChatFooterFragment.ChatFooterListener,
        SensorEventListener, ChatNotifier.NotifyListener, ChatEventListener {

    public static final int REQUEST_CODE_PICK_IMAGE = 0xff21;

    public static final int REQUEST_CAMERA = 0xff22;

    public static final int REQUEST_CODE_MEDIA_SHUFFLE = 0xff29;

    public static final int REQUEST_CLOUD_DISK = 0xff42;

    public View contentView;
    /**
     * 附件菜单
     */
    public AttachmentMenu attachmentMenu;
    public List<String> stringList;
    public boolean editMode;
    public TextView titleView;
    public AutoSizeTextView autoSizeTitleView;
    public TextView subtitleView;
    public TextView tipView;
    public ChatFooterFragment inputMenu;
    /**
     * 聊天对象的信息
     */
    public ContactPersonInfo contactInfo;
    public String chatId;
    public View loadingView2;

    public GroupHelper groupHelper;
    public ChatAdapter chatAdapter;
    public EMConversation conversation;
    public VoiceRcdWindow voiceRecordWindow;

    public PopupWindow popupWindow;
    public MessageSender messageSender;


    /**
     * 是否是群聊
     */
    public boolean isGroupChat = false;

    public ExecutorService executorService = Executors.newFixedThreadPool(3);
    public View contentView2;
    public int chatMode2 = 0;
    public Handler mainHandler = new Handler();

    public void showChatPageDelayed(final boolean muted, final long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback is delayed, so it returns early if the activity finished in the
                // meantime, to avoid touching its views.
                if (isFinishing()) {
                    return;
                }
                // The owner is never shown as muted, even when the group is muted.
                boolean showMuted = muted && !isCurrentUserOwner();
                setSendingFlag(ChattingActivity.this, showMuted);
                // When muted, the message list is refreshed and the input is reset, cleared and
                // locked. Any draft is left unrestored.
                if (showMuted) { // refresh
                    refreshMessageListFrom(ChattingActivity.this);
                    contentView.setVisibility(View.VISIBLE);
                    inputMenu.resetPanel();
                    inputMenu.clearInput();
                    inputMenu.setMuted(true);
                } else {
                    String draftText = getDraftText(ChattingActivity.this);
                    String draftReply = getDraftReplyJson(ChattingActivity.this);
                    // A draft is restored when either the text or the reply JSON is non-empty. The
                    // reply is parsed only when its JSON is non-empty, otherwise it is passed as
                    // null.
                    if (!TextUtils.isEmpty(draftText) || !TextUtils.isEmpty(draftReply)) {
                        ChatMsgReply replyMessage = null;
                        if (!TextUtils.isEmpty(draftReply)) {
                            replyMessage = JsonParser.getInstance().fromJson(draftReply, ChatMsgReply.class);
                        }
                        inputMenu.setDraft(draftText, replyMessage);
                    }
                    inputMenu.setMuted(false);
                    contentView.setVisibility(View.GONE);
                    // Owners of a muted chat still see the member-ban hint, since this branch
                    // checks the raw muted flag.
                    if (muted) {
                        inputMenu.setHint(getMemberBanText());
                    } else {
                        inputMenu.setHint("");
                    }
                }
            }
        }, delayMillis);
    }

    private void showFriendRequestDialog(int ResId, int btnResId, final boolean isFriend,
                                         final boolean isblock) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setMessage(ResId);
        dialogBuilder.setPositiveButton(btnResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Both the "not friend" and "friend" cases, when not blocked, send an attention
                // message and then extras code 65285. "Not friend but blocked" sends only 65284.
                // "Friend and blocked" does nothing.
                if (!isFriend && !isblock) {
                    sendAttentionMessageFrom(ChattingActivity.this);
                    sendMessageWithExtras(ChattingActivity.this, contactInfo.getUid(), contactInfo.getPuid(), true, 65285);
                } else if (isFriend && !isblock) {
                    sendAttentionMessageFrom(ChattingActivity.this);
                    sendMessageWithExtras(ChattingActivity.this, contactInfo.getUid(), contactInfo.getPuid(), true, 65285);
                } else if (!isFriend && isblock) {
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

    private void openValidateFriend(String uid, String puid, boolean isFriend, int requsetCOde) {
        ValidateFriendActivity.b(this,requsetCOde, uid, puid, !isFriend);
    }

    /**
     * Builds a form body of the form "data={json}" with uids, general=0 and the current chatId. It
     * returns an empty string if JSON building fails.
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

    private void sendTopicAttachments(ArrayList<Topic> topicList) {
        // An empty or null list sends nothing.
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

    private void sendUriAttachment(Uri uri) {
        // The loading view is hidden before handing the URI to the shared AttachmentSender.
        loadingView2.setVisibility(View.GONE);
        AttachmentSender.getInstance(this).send(this, uri, null);
    }

    private void sendNote(Note note) {
        if (note == null) {
            return;
        }
        ArrayList<Note> noteSet = new ArrayList<>();
        noteSet.add(note);
        sendNotes(noteSet);
    }

    /**
     * Decides whether a message may be forwarded. Image and voice messages always can. A text
     * message with no attachment can. Message types not handled here never can.
     */
    private boolean canForward(EMMessage message, Attachment attachment) {
        EMMessage.Type msgType = message.getType();
        if (msgType == EMMessage.Type.IMAGE || msgType == EMMessage.Type.VOICE) {
            return true;
        } else if (msgType == EMMessage.Type.TXT) {
            if (attachment == null) {
                return true;
            }
            // Red-packet attachments (type 19) are never forwardable, and the withdraw check in
            // the message menu excludes them for the same type.
            if (attachment.getAttachmentType() == 19) {
                return false;
            }
            // 转发课程
            if (attachment.getAttachmentType() == 15) {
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
            if (null != attachment.getAtt_notice() && "homework".equals(attachment.getAtt_notice().getTag())) {
                return false;
            }
            // A shared teacher screen (type 46) is forwardable only when its data is present and
            // screenShareType is not 1. A missing wrapper or missing data both block forwarding.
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
            return true;
        }
        return false;
    }

    public LiveData<Bitmap> loadBitmapLiveData(File file, String url) {
        final MutableLiveData<Bitmap> data = new MutableLiveData<>();
        e.e.a.f_2.f(getApplicationContext()).b().load(url).b(new e.e.a.u.j.l_2<Bitmap>() {
            @Override
            public void a(final Bitmap bitmap, @Nullable e.e.a.u.k.f_2<? super Bitmap> transition) {
                // The bitmap is written as JPEG at quality 80 only if the file does not already
                // exist. The saved event and the value are posted either way.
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
                EventBus.getDefault().post(new ImageSavedEvent());
                // postValue is used because this callback is not guaranteed to run on the main
                // thread.
                data.postValue(bitmap);
            }

            @Override
            public void c(@Nullable Drawable errorDrawable) {
                super.c(errorDrawable);
                // On load failure the LiveData receives null, so observers must handle a null
                // bitmap.
                data.postValue(null);
            }
        });
        return data;
    }

    private void sendTopicFolders(ArrayList<TopicFolder> topicFolderList, List<Group> groupList) {
        if (topicFolderList == null || topicFolderList.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        // group is not reset per folder, so a folder with no matching circle reuses the group
        // matched for an earlier folder. Ids are compared as strings against the folder's
        // circleId.
        Group group = null;
        for (TopicFolder topicFolder : topicFolderList) {
            if (groupList != null && groupList.size() > 0) {
                for (int i=0; i<groupList.size(); i++){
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

    public void sendAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) {
                return;
            } else {
                // Course attachments with msgStatus 1 bypass postAttachment. Type-2 courses are
                // sent as plain text (title plus an optional subtitle on a new line). Other types
                // are sent as attachment messages with the chat type set.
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
                    conversation.appendMessage(message);
                    GroupHelper.sendMessage(message);
                    stopVoicePlayback();
                    return;
                }
            }
        }
        // 红包检查是否有领取资格
        if (attachment.getAttachmentType() == 19) {
            // The red-packet status request runs asynchronously. The attachment is posted below
            // without waiting for the result.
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
            // Tasks are skipped once the executor is shut down, since submitting to it would be
            // rejected.
            if (!executorService.isShutdown()) {
                task.executeOnExecutor(executorService, new String[0]);
            }
        }

        postAttachment(attachment, JsonParser.getInstance().toJson(attachment), attachment.getTypeLabel());
    }

    @Override
    public void loadContactPerson(String uid, ContactLoadCallback callback) {
        // An empty uid is ignored and the callback is never invoked.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Set<String> uidSets = new HashSet<>();
        uidSets.add(uid);
        loadContactPersons(uidSets, callback);
    }

    public void loadContactPersons(Set<String> uidSets, ContactLoadCallback callback) {
        if (uidSets == null || uidSets.isEmpty()) {
            return;
        }
        ContactSyncManager.getInstance(this).loadContacts(uidSets, new TaskCallback2() {
            @Override
            public void onPostExecute(Object object) {
                List<ContactPersonInfo> contactPersonInfos = (List<ContactPersonInfo>) object;
                // Only the first loaded contact is delivered. An empty or null result never calls
                // back.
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
        // In edit mode no context menu is shown at all.
        if (editMode) { // 非正常状态下，不显示菜单
            return;
        }
        inputMenu.hideKeyboard();
        inputMenu.hideFooterPanel();
        final ChatPopupWindow menuPopup = new ChatPopupWindow(this);
        LinearLayout layout = (LinearLayout) menuPopup.getContentView().findViewById(R.id.llItems);
        // The popup is kept in a field so other code can dismiss it. It is also registered with
        // DialogHelper after it is shown.
        popupWindow = menuPopup;
        menuPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        menuPopup.setOutsideTouchable(true);

        final EMMessage.Type msgType = message.getType();

        // 可选项
        List<PopupItemButton> items = new ArrayList<>();
        // Save-to-cloud is offered for cloud-disk, cloud-folder, video or voice attachments, and
        // for raw image or voice messages.
        if ((attachment != null && (attachment.getAtt_clouddisk() != null || attachment.getAtt_cloudFolder() != null || attachment.getAtt_video() != null || attachment.getAtt_voice() != null)
                || msgType == EMMessage.Type.IMAGE || msgType == EMMessage.Type.VOICE)) {
            items.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        //语音转换为文字
        int translation = getVoiceToTextShowStatus(message.getMsgId());
        if (msgType == EMMessage.Type.VOICE && message.status() == EMMessage.Status.SUCCESS) {
            EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
            // Voice-to-text is offered only for successfully sent voice messages of 60 or less
            // (body length), whose conversion is not shown (status 0) and which are not already
            // converted.
            if (translation == 0 && !isVoiceToText(message) && body.getLength() <= 60) {
                items.add(PopupItemButton.BUTTON_TO_TEXT);
            }
        }
        boolean isChat = false;
        if (msgType == EMMessage.Type.TXT && attachment == null) {
            String shakeId = null;
            try {
                shakeId = message.getStringAttribute("expression_id");
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            //判断是否是音视频聊天的消息
            isChat = message.getBooleanAttribute("attChatCall", false);
            // Messages carrying an expression_id and call messages get no copy, to-do or forward.
            // If reading the attribute throws, shakeId stays null and the message is treated as
            // ordinary text.
            if (TextUtils.isEmpty(shakeId) && !isChat) {
                items.add(PopupItemButton.BUTTON_COPY);
                // 待办
                items.add(PopupItemButton.BUTTON_TODO);
                items.add(PopupItemButton.BUTTON_FORWARD);
            }
        } else {
            if (isVoiceToText(message)) {
                items.add(PopupItemButton.BUTTON_COPY);
                // 待办
                items.add(PopupItemButton.BUTTON_TODO);
                items.add(PopupItemButton.BUTTON_FORWARD);
            } else {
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
        // Withdraw is offered for own messages, when the current user is owner, or when the
        // message mentions the current user. In each case the message must have status SUCCESS and
        // must not be a red packet.
        if (message.direct() == EMMessage.Direct.SEND || isCurrentUserOwner() || isAtMe(message)) {
            if (!isChat) {
                if (message.status() == EMMessage.Status.SUCCESS &&
                        !(null != attachment && attachment.getAttachmentType() == 19)) { // 发送成功 则可以撤回
                    items.add(PopupItemButton.BUTTON_WITHDRAW);
                }
            }
        }
        // The reorder happens before delete, edit, multi-select and reply-person are appended, so
        // those always keep their positions at the end of the menu.
        reorderPopupButtons(items);

        // 删除
        items.add(PopupItemButton.BUTTON_DELETE);
        // Edit is offered only for images without a positive gifFileSize, so GIFs are excluded.
        if(msgType == EMMessage.Type.IMAGE && message.getLongAttribute("gifFileSize", 0L)<=0){
            items.add(PopupItemButton.BUTTON_EDIT);
        }
        // Multi-select depends on forward being allowed, so it must come after every forward
        // decision above.
        if (items.contains(PopupItemButton.BUTTON_FORWARD)) {
            items.add(PopupItemButton.BUTTON_MULTI_SELECT);
        }
        // Reply-to-sender appears only in group chats and only for messages from someone other
        // than the logged-in account.
        if (isGroupChat && !TextUtils.equals(message.getFrom(), AccountManager.getInstance().getAccount().getUid())) {
            items.add(PopupItemButton.BUTTON_REPLY_PERSON);
        }

        // Menu entries are added in list order, so the order of items decides the order shown in
        // the popup.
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
                    // The label toggles: translation status 1 shows the hide text, anything else
                    // the convert text. With the filter above, this branch is only reached with
                    // status 0.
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

        menuPopup.prepare();
        // Received messages and sent messages position the popup differently, keyed on message
        // direction.
        menuPopup.showAtView(view, message.direct() == EMMessage.Direct.RECEIVE);
        DialogHelper.getInstance().add(menuPopup);
    }

    /**
     * 编辑已加载的消息
     */
    @Override
    public void updateMessageAsync(EMMessage message, boolean cancelQuote){
        // The update runs on the shared 3-thread pool. The loading view is shown before and hidden
        // after, unless the activity was destroyed.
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
                if( ActivityUtil.isDestroyed(ChattingActivity.this))
                    return;
                loadingView2.setVisibility(View.GONE);
            }
        };
        if (!executorService.isShutdown())
            task.executeOnExecutor(executorService);
    }

    private void addReplyButton(EMMessage message, List<PopupItemButton> items) {
        //音视频聊天消息不可回复
        final boolean isChatMsg = message.getBooleanAttribute("attChatCall", false);
        // Audio and video call messages get no reply button.
        if (isChatMsg) {
            return;
        }
        if (items.contains(PopupItemButton.BUTTON_FORWARD)) {
            int index = items.indexOf(PopupItemButton.BUTTON_FORWARD);
            items.add(index, PopupItemButton.BUTTON_REPLY);
        } else
            items.add(PopupItemButton.BUTTON_REPLY);
    }

}
