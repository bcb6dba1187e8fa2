package com.elnoren.mobile.chat.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.live.LiveController;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;

import app.core.contacts.sync.attention.AttentionManager;
import app.net.ApiUrls;
import app.core.main.base.BaseChatActivity;
import app.core.main.cache.MemoryCache;
import app.core.main.chat.ChatCallback;
import app.core.main.chat.group.ChatBar;
import app.chat.group.ChatCourseManager;
import app.core.main.chat.group.ChatMessageLoader;
import app.chat.group.GroupHelper;
import app.chat.group.GroupInfoManager;
import app.core.main.chat.group.MessageSender;
import app.core.main.chat.group.VideoMessageSender;
import app.chat.input.ChatFooterFragment;
import app.chat.input.ChatInputCallback;
import app.core.main.chat.input.ChatMessageHelper;
import app.core.main.chat.input.ChatRecordAdapter;
import app.core.main.chat.input.ChatRecordListener;
import app.core.main.chat.input.GroupChatInfoStore;
import app.core.main.chat.model.ChatGroup;
import app.core.main.chat.model.ChatSession;
import app.core.main.chat.panel.AttachmentPanel;
import app.core.main.chat.store.ChatSessionStore;
import app.core.main.chat.store.ChatSettingsHelper;
import app.mobile.main.common.AppConstants;
import app.core.main.common.ThreadPools;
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
import app.core.util.collection.CollectionUtils;
import app.core.util.toast.ToastHelper;
import app.shared.util.ActivityUtils;
import app.common.util.ToastUtils;

import j.a.v0.g_2;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class ChattingActivity extends BaseChatActivity implements
        View.OnClickListener, ChatInputCallback, EMCallBack, ChatRecordListener,
        AbsListView.OnScrollListener, VideoMessageSender.Callback, ChatFooterFragment.VoiceCallback,
        SensorEventListener, ChatMessageLoader.Callback, ChatCallback {

    public static final int REQUEST_LOCATION = 65360;
    public static final int REQUEST_SELECT_NOTE = 65361;
    public static final int REQUEST_PICK_VIDEO = 65331;
    public static final int REQUEST_CHAT_SHARE = 65285;
    public static final int REQUEST_RELOAD = 16529;
    public static final int REQUEST_CAMERA = 65313;
    public static Executor executor = ThreadPools.getExecutor();

    public TextView emptyTipView;
    public ChatMessageHelper chatHelper;
    public AttachmentPanel attachmentMenu;
    public LiveController liveController;
    public AttentionManager attentionManager;
    public StorageHelper storageHelper;
    public GroupHelper groupHelper;
    public MessageSender messageSender;
    public TextView statusView;
    public View bottomBar;
    public ScreenCastController screenCastController;
    public e.f0.a.c_2 permissionHelper;
    public ViewGroup contentLayout;
    public ViewGroup contentContainer;
    public TextView courseNameTv;
    public TextView courseClassTv;
    public String chatName;
    public View headerBar;
    public TextView titleView;
    public TextView countView;
    public AutoSizeTextView subtitleView;
    public TextView deleteButton;
    public ChatRecordListView recordListView;
    public ChatFooterFragment inputMenu;
    public ChatBar chatBar;
    public ViewGroup bottomContainerView;
    public Button voiceButton;
    public ContactPersonInfo contactInfo;
    public ChatGroup groupInfo;
    public String chatId;
    public ChatRecordAdapter chatAdapter;
    public EMConversation conversation;
    public VoiceRcdWindow voiceRecordWindow;
    public View loadingView;

    public boolean isGroupChat = false;
    public int chatMode = 0;

    public Handler mainHandler = new Handler();

    public Handler messageHandler = new ChatMessageHandler(null);

    public ResourceSelectHub.Listener resourceListener = new ResourceSelectHub.Listener() {
        @Override
        public void onResourcesSelected(List<Resource> list) {
            sendResourceListAction(ChattingActivity.this, list);
        }
    };

    public boolean receiverRegistered = false;

    // Reacts when the audio output is about to become noisy, e.g. headphones unplugged.
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                refreshRecords(ChattingActivity.this);
            }
        }
    };

    public boolean showCommunityChatTitle() {
        final GroupChatInfo groupChatInfo = GroupChatInfoStore.getGroupChatInfo(chatId);
        if (groupChatInfo != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            subtitleView.setTextColor(0xFF0099FF);
            titleView.setText("[" + getString(R.string.tag_community_chat) + "]");
            subtitleView.setVisibility(View.VISIBLE);
            chatName = groupChatInfo.getCircleName();
            subtitleView.setText(chatName);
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


    @Override
    public void onVoiceStart() {
        if (voiceRecordWindow.getVisibility() == View.GONE) {
            openAnnouncement();
            voiceRecordWindow.setVisibility(View.VISIBLE);


            permissionHelper.d("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
                    .i(new g_2<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                try {
                                    getAudioManager(ChattingActivity.this)
                                            .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                    getMediaManager(ChattingActivity.this).startRecord(null, ChattingActivity.this.chatId,
                                            ChattingActivity.this.getApplicationContext(), AudioManager.STREAM_MUSIC, 1, 8000, 64);
                                } catch (Exception e) {
                                    getVoiceRcdWindow(ChattingActivity.this).setCancelRecord(true);
                                    resumePendingAction(ChattingActivity.this);
                                    ToastUtils.showText(ChattingActivity.this, "请检查是否开启录音权限!");
                                }
                            } else {
                                ToastUtils.showText(ChattingActivity.this, getResources().getString(R.string.public_permission_record_audio));
                            }

                        }
                    });


        }
    }

    public void refreshTitle() {
        if (isGroupChat) {
            contentLayout.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            if (showCommunityChatTitle()) {
                return;
            }
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.VISIBLE);
            if (groupInfo == null) {
                chatName = "";
                subtitleView.setText(chatName);
            } else {
                if (isConversationValid(groupInfo)) {
                    chatName = "" + groupInfo.getTitle() + ")";
                } else {
                    chatName = groupInfo.getName();
                }
                subtitleView.setText(chatName);
            }
        } else {
            if (TextUtils.isEmpty(chatId)) {
                return;
            }

            ChatCourseInfo chatCourseInfo = ChatCourseManager.getInstance(this).getCourseInfo(chatId);
            chatName = chatId;
            ContactPersonInfo contactPersonInfo = findContactPerson(chatId);
            if (contactPersonInfo != null) {
                chatName = contactPersonInfo.getShowName(this);
            }

            if (chatCourseInfo == null) {
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
                subtitleView.setOnClickListener(null);
                subtitleView.setText(chatName);
            } else {
                contentLayout.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                courseNameTv.setText(chatName);
                String tagText = getString(R.string.message_tag_from) + chatCourseInfo.getCoursename() +
                        "-" + chatCourseInfo.getClazzName();
                courseClassTv.setText(tagText);
            }
        }
    }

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

    public void openMyChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(AppConstants.EXTRA_FROM, AppConstants.FROM_CHAT);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65350);
    }


    public void openWebViewerPageB() {
        JSONArray memberArray = buildMemberJsonArray();
        if (memberArray == null || memberArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPageBUrl(this));
        params.setUseClientTool(1);
        params.setPostData(buildUidsParam(memberArray));

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    public void subscribeChatEvents() {
        GroupSelectCallback.getInstance().setListener(groupListener);
        GroupSelectCallback.bind(this);
    }


    @Override
    public boolean isGroupMuted() {
        ChatSession session = ChatSessionStore.getInstance().getSession(chatId);
        if (session == null) return false;
        else return session.isMuted();
    }


    public void openAttachmentPicker() {
        if (LiveSessionHelper.isLiving()) {
            LiveSessionHelper.showLivingTip(this);
            return;
        }
        if (VoiceCallManager.isInCall()) {
            ToastUtils.showText(this, "正在语音通话，请稍后再试");
            return;
        }
        VideoLauncher.start(this, "0", "1", chatId, true, 65320);
    }

    public void openAlbumPicker() {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", new ArrayList());
        intent.putExtra("imgMaxSize", 9);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("chooseMediaType", 2);
        startActivityForResult(intent, 65314);
    }

    public void openLocationPicker() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        intent.putExtra("hasPermission", true);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    @Subscribe
    public void addLiveAttachment(AddAttachmentEvent addAttachmentEvent) {
        sendAttachments((List) addAttachmentEvent.getAttachments());
    }

    public void openNoteSelector() {
        NoteSelector.selectNotes(this, null, 65363, 65317, null, 0, 10);
    }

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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (inputMenu.isVoiceRecording()) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (voiceRecordWindow.getVisibility() == View.GONE) {
                    return true;
                }
                int y = (int) ev.getY();
                if (isLastVisible(y)) {
                    voiceRecordWindow.setCancelRecord(false);
                } else {
                    voiceRecordWindow.setCancelRecord(true);
                }

            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                finishRecording();
            }
        } else {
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

    public void openTopicDiscussion() {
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

    public void clearLiveCache() {
        PrefUtils.remove(this, "sp_live_imgroup_id");
        PrefUtils.remove(this, "sp_live_chat_id");
        PrefUtils.remove(this, "sp_live_info");
        PrefUtils.remove(this, "sp_live_anchor_id");
        PrefUtils.remove(this, "sp_live_course_info");
    }

    public String getChatTitle() {
        if (isGroupChat) {
            return GroupInfoManager.getInstance(this).getGroupName(groupInfo);
        }
        return chatName;
    }

    @Override
    public void notifyDataSetChanged() {
        if (ActivityUtils.isFinished(this)) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        chatAdapter.notifyDataSetChanged();
    }

    public long getLastPictureTime() {
        return getSharedPreferences("recent_picture", MODE_PRIVATE).getLong("last_picture_time", 0L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 65313) {
            // camera result: either taken photos or a recorded video
            saveLastPictureTime(System.currentTimeMillis());
            if (resultCode == -1 && intent != null) {
                JCameraResult cameraResult = (JCameraResult) intent.getParcelableExtra("data");
                if (cameraResult != null) {
                    int optMode = cameraResult.getOptMode();
                    if (optMode == 1) {
                        List<Uri> imageUris = cameraResult.getImageUris();
                        if (imageUris == null || imageUris.isEmpty()) {
                            return;
                        }
                        for (Uri uri : imageUris) {
                            String imagePath = uri.getSchemeSpecificPart();
                            sendFileByPath(copyFileToCache(imagePath));
                            scanMediaFile(new File(imagePath));
                        }
                    } else if (optMode == 2) {
                        sendUriAttachment(cameraResult.getVideoUri());
                    }
                }
            }
        } else if (requestCode == 65316) {
            if (resultCode != 1 && resultCode == 2) {
                finish();
            }
        } else {
            int defaultSize = 0;
            if (requestCode == 65314) {
                if (resultCode == -1 && intent != null) {
                    List selectedItems = (List) intent.getSerializableExtra("selectedBmp");
                    List<AlbumItem> videoItems = new ArrayList<>();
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
                    if (!CollectionUtils.isEmpty(new Collection[]{videoItems})) {
                        VideoMessageSender.getInstance((Context) this).sendVideos(this, videoItems);
                    }
                }
            } else if (requestCode == 65317) {
                if (resultCode == -1 && intent != null) {
                    ArrayList selectedList = (ArrayList) MemoryCache.getInstance().get("listSelected");
                    MemoryCache.getInstance().remove("listSelected");
                    if ((selectedList != null ? selectedList.size() : defaultSize) > 10) {
                        ToastUtils.showText(this, "\u9009\u62e9\u7b14\u8bb0\u6570\u6700\u591a\u4e3a10");
                        return;
                    }
                    ArrayList attachmentList = new ArrayList<>();
                    if (selectedList != null && !selectedList.isEmpty()) {
                        for (Parcelable parcelable : (ArrayList<Parcelable>) selectedList) {
                            if (parcelable instanceof NoteBook) {
                                List<Attachment> noteBookAttachments = NoteBookConverter.toAttachments(this, (NoteBook) parcelable);
                                if (noteBookAttachments != null && !noteBookAttachments.isEmpty()) {
                                    attachmentList.addAll(noteBookAttachments);
                                }
                                continue;
                            }
                            if (!(parcelable instanceof Note) && !(parcelable instanceof NoteInfo)) {
                                continue;
                            }
                            Attachment attachment = ForwardHelper.noteToAttachment(this, (Note) parcelable, AccountManager.getInstance().getUserId());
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
                    Note note = (Note) intent.getParcelableExtra("note");
                    if (note != null) {
                        sendNote(note);
                    }
                }
            } else if (requestCode != 65318 && requestCode != 65320 && requestCode != 65321 && requestCode != 65328
                    && requestCode != 65360 && requestCode != 65362) {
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
                        sendAttachment((Attachment) intent.getParcelableExtra("attachment"));
                    }
                } else if (requestCode == 65350 && intent != null) {
                    if (resultCode == -1) {
                        ArrayList selectedItems = intent.getParcelableArrayListExtra("selectedItems");
                        if ((selectedItems != null ? selectedItems.size() : defaultSize) > 10) {
                            ToastUtils.showText(this, "\u9009\u62e9\u7fa4\u804a\u6570\u6700\u591a\u4e3a10");
                            return;
                        }
                        if (selectedItems != null) {
                            sendConversations(selectedItems);
                        }
                    }
                } else if (requestCode == 65331) {
                    if (resultCode == -1 && intent != null) {
                        sendUriAttachment(intent.getData());
                    }
                } else if (requestCode == 65332) {
                    if (resultCode == -1 && intent != null) {
                        sendUriAttachment(Uri.parse(intent.getStringExtra("video_uri")));
                    }
                } else if (requestCode == 65353) {
                    if (resultCode == -1 && intent != null) {
                        ArrayList fileItems = intent.getParcelableArrayListExtra("data");
                        if (fileItems != null && !fileItems.isEmpty()) {
                            sendAttachments(FileAttachments.fromFileItems(fileItems));
                        } else {
                            ToastUtils.showText(this, "\u9009\u62e9\u6587\u4ef6\u5931\u8d25!");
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
                        setVoiceMode(false);
                    }
                } else if (requestCode == 65284) {
                    ChatSettingsHelper.update(this, chatId);
                } else if (requestCode == 10500) {
                    if (LocationPermissions.isGranted(this)) {
                        openLocationPicker();
                    } else if (LocationPermissions.isPartlyGranted(this)) {
                        ToastHelper.show(this, "");
                        openLocationPicker();
                    } else {
                        ToastHelper.show(this, "");
                    }
                } else if (requestCode == 16529) {
                    handleReloadResult();
                } else if (requestCode == 10501) {
                    if (LocationPermissions.isGrantedAfterSettings(this)) {
                        openLocationPicker();
                    } else {
                        ToastHelper.showRes(this, R.string.public_permission_get_location_failed);
                    }
                }
            } else if (resultCode == -1 && intent != null) {
                sendAttachments((List) intent.getParcelableArrayListExtra("attachmentList"));
            }
        }
    }

}
