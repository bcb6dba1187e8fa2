package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EmConversationCache;
import shared.perm.request.PermissionRequest;
import shared.main.social.contacts.manager.AttentionManager;
import shared.main.social.contacts.event.PersonInfoUpdateEvent;
import app.mobile.main.common.AppConstants;
import app.note.upload.PrefUtils;
import shared.main.mobile.util.AlbumProvider;
import app.note.upload.UploadTaskHelper;
import app.topic.editor.MessageForwarder;
import shared.main.mobile.topic.photo.PhotoDirectory;
import shared.main.mobile.base.BaseChatActivity;
import shared.main.mobile.base.ActivityLauncher;
import shared.main.mobile.chat.ChatItem;
import shared.main.mobile.chat.ChatListListener;
import shared.main.mobile.chat.event.ChatInputTextChangedEvent;
import shared.main.mobile.chat.event.ChattingOpenedEvent;
import shared.main.mobile.chat.event.ReEditTextEvent;
import shared.main.mobile.chat.event.SilentTalkEvent;
import shared.main.mobile.chat.event.GroupChatUpdateEvent;
import shared.main.mobile.chat.event.LiveMessageEvent;
import shared.main.mobile.chat.event.RedPacketEvent;
import shared.main.mobile.chat.event.PlayNextVoiceEvent;
import shared.main.mobile.chat.event.ChatListRefreshEvent;
import shared.main.mobile.chat.event.VoiceCallEvent;
import shared.main.mobile.chat.event.ChatLoadedEvent;
import shared.main.mobile.chat.event.StartCallEvent;
import app.chat.group.AttachmentCache;
import shared.main.mobile.chat.manager.ChatBarManager;
import shared.main.mobile.chat.manager.ChatGroupCache;
import app.chat.group.ConversationCache;
import app.chat.group.GroupHelper;
import app.chat.group.GroupInfoManager;
import app.chat.group.GroupMemberProvider;
import shared.main.mobile.chat.manager.KeyboardManager;
import shared.main.mobile.chat.manager.MessageSender;
import shared.main.mobile.chat.manager.ProximityUtils;
import shared.main.mobile.chat.manager.UnreadNotifier;
import shared.main.mobile.chat.view.ChatAdapter;
import app.chat.input.ChatFooterFragment;
import shared.main.mobile.chat.view.ChatHelper;
import app.chat.input.ChatInputCallback;
import shared.main.mobile.chat.view.ChatLiveListActivity;
import shared.main.mobile.chat.view.ChatSessionListener;
import shared.main.mobile.chat.util.MessageCache;
import shared.main.mobile.chat.util.RedPacketUtils;
import shared.main.mobile.chat.util.ChatWindowRegistry;
import shared.main.mobile.chat.util.SessionTracker;
import shared.main.mobile.chat.util.ChatSyncManager;
import shared.main.mobile.chat.holder.AttachmentMenu;
import shared.main.media.MediaManager;
import shared.main.mobile.clouddisk.CloudDiskUtils;
import app.common.task.TaskCallback2;
import app.common.util.DensityUtils;
import app.common.util.ImageLoader2;
import app.common.util.ToastUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends BaseChatActivity implements
		ChatInputCallback, EMCallBack, ChatSessionListener,
		AbsListView.OnScrollListener, View.OnClickListener, ChatFooterFragment.ChatFooterListener,
		SensorEventListener, KeyboardManager.KeyboardListener, ChatListListener, UnreadNotifier.UnreadListener {
	
	
	// Request codes.
	public static final int REQUEST_CODE_PICK_IMAGE = 65313;
	public static final int REQUEST_CAMERA = 65314;
	public static final int REQUEST_CODE_MEDIA_PAUSE = 65315;
	public static final int REQUEST_CODE_MEDIA_SEEK = 65317;
	public static final int REQUEST_CODE_MEDIA_MUTE = 65319;
	public static final int REQUEST_CODE_PERMISSION = 65331;
	public static final int REQUEST_ALBUM = 65346;
    public static final int REQUEST_CLOUD_DISK = 65350;
	public static final int REQUEST_LOCATION = 65360;
	public static final int REQUEST_CODE_PICK_GROUP = 65361;
	public String chatId;
	public ContactPersonInfo contactInfo;

	public ViewGroup bottomContainer;
	public ChatFooterFragment inputMenu;
	public ChatAdapter chatAdapter;
	public ChatHelper chatHelper;

	public EMConversation conversation;
	public EmConversationCache conversationCache;

	public PopupWindow popupWindow;
	public ChatRecordListView recordListView;
	public GroupInfoManager chatGroupInfo;
	public AttentionManager chatHelper2;
	public boolean isGroupChat = false;
	public boolean editMode;
	public int chatMode;

	public AttachmentMenu attachmentMenu;
	public GroupMemberProvider atManager;
	public ChatBarManager chatBar;
	public AlbumProvider albumProvider;
	public VoiceRcdWindow voiceRcdWindow;

	public Handler mainHandler = new Handler();


	public Button sendButton;
	public TextView emptyTipView;
	public TextView titleView;
	public TextView atMeTextView;
	public View contentView2;
	public View loadingView2;

	public SharedPreferences sharedPreferences;
	public AutoSizeTextView subtitleView;
	public TextView subtitleView2;
	public Button detailButton;
	public PermissionRequest permissionHelper;

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode. While an upload task is running it shows a tip instead of
		// leaving. In MODE_BACK_TO_MAIN it opens the main tabs instead of finishing.
		if (this.editMode) {
			// Leave edit mode first
			setVoiceMode(false);
		} else if ((Boolean) PrefUtils.get(this, "UPLOADTASKSTATE", false) == true) {
			UploadTaskHelper.showTip(this, titleView);
		} else {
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

	@Subscribe
	public void onChattingActivityOpened(ChattingOpenedEvent openedEvent) {
		if (ImageLoader2.isDestroyed(this)) {
			return;
		}
		if (openedEvent.getActivity() == this) {
			return;
		}
		// Only one chat screen is kept. Any other instance opening causes this one to finish,
		// unless this one is already destroyed.
		finish();
	}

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
			showDeleteHistoryDialog();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);
		this.attachmentCache = AttachmentCache.getInstance(this);
		this.groupHelper = GroupHelper.getInstance(getApplicationContext());
		this.messageSender = new MessageSender(this, messageList);
		this.messageSender.setListener(this);
		this.messageSender.setCallback(this);
		this.chatGroupInfo = GroupInfoManager.getInstance(this);
		this.chatHelper2 = AttentionManager.getInstance(this);
		this.sharedPreferences = getSharedPreferences("chat_info", 0);
		this.atManager = new GroupMemberProvider(this);
		this.chatBar = ChatBarManager.getInstance(this);
		KeyboardManager.getInstance().setListener(this);

		// Register to receive events
		EventBus.getDefault().register(this);
		injectViews();

		this.inputMenu = new ChatFooterFragment();
		observeFileResult();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_footer, inputMenu).commitAllowingStateLoss();
		this.chatAdapter = new ChatAdapter(this, messageList);
		this.chatAdapter.setActivity(this);
		this.recordListView.setAdapter(chatAdapter);
		messageSender.setListView(recordListView);
		loadChatData();

		recordListView.setOnScrollListener(this);
		setupDetailButton();

		UnreadNotifier.getInstance(this).setListener(this);
		inputMenu.setListener(this);
		inputMenu.setMemberProvider(atManager);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		ConversationCache.getInstance(this).init();
		permissionHelper = new PermissionRequest(this);
		registerNoisyReceiver();
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "elnoren:playMessageVoice");
		}
	}

	@Override
	public void onDestroy() {
		PhotoDirectory.getInstance().clear();
		attachmentCache.release();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		atManager.clear();
		executorService.shutdownNow();
		MessageCache.getInstance().clear();

		// Remove listeners
		UnreadNotifier.getInstance(this).removeListener(this);
		ChatSyncManager.getInstance().stop();
		if (conversation != null) {
			// When messages are still pending, the in-memory conversation is cleared and only the
			// latest 20 messages are reloaded from the database before the state is saved. This
			// keeps the cached conversation from holding everything that was paged in.
			if (messageSender.isPending()) {
				conversation.clear();
				int loadCount = 20;
				conversation.loadMoreMsgFromDB(null, loadCount);
			}
			conversation.markAllMessagesAsRead();// Mark all messages read and save the conversation state.
			chatGroupInfo.saveConversation(conversation, pendingCount);
		}
		KeyboardManager.getInstance().reset();

		KeyboardManager.getInstance().setListener(null);

		unregisterReceiver(noisyReceiver);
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
		// Code 21 re-registers this activity as the group callback. Code 602 means the user left
		// the group, so on the main thread the chat is removed, a toast is shown, the chat is
		// forwarded and the screen closes.
		if (errorCode == 21) {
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
		if (inputMenu != null) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					inputMenu.stopUploadAndReset();
				}
			}, 50);
		}

		if (messageSender.isPending()) {
			// A 1500 ms window after lastActiveTime stops the keyboard from forcing a jump to the
			// bottom right after recent activity.
			if (System.currentTimeMillis() - lastActiveTime > 1500) {
				messageSender.setAutoScroll(false);
				messageSender.scrollToBottom();
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A new intent is not applied in place. The activity restarts itself with the intent and
		// finishes, so that all state is rebuilt from the new extras.
		super.onNewIntent(intent);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unbinding and then rebinding for group chats means that, once this screen is in the
		// background, only group chats stay bound.
		groupHelper.unbindChat(chatId);
		if (isGroupChat) {
			groupHelper.bindChat(chatId);
		}
		markConversationRead();
		recordListView.setOnPause(true);
		inputMenu.hideKeyboard();
		albumProvider.release();
		albumProvider = null;
		// albumProvider is released and nulled here and recreated in onResume. Code running
		// between onPause and onResume must not use it.
		attachmentCache.pause();
		sensorManager.unregisterListener(this);
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		SessionTracker.getInstance(this).setCurrentChat(null);
		openAnnouncement();
		// Audio mode is restored to normal on leaving the screen unless a voice call owns it.
		// Otherwise the earpiece routing set by the proximity sensor would persist.
		if (audioManager != null && !VoiceCallManager.isInCall() && audioManager.getMode() != AudioManager.MODE_NORMAL) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Subscribe
	public void onReEditText(ReEditTextEvent event) {
		// Re-edit text is ignored if it is aimed at another screen or if hasMore is set.
		if (event.getTarget() != this || hasMore) {
			return;
		}
		inputMenu.setInputMode(0);
		inputMenu.appendText(event.getText());
	}

	@Override
	public boolean onReceiveMessage(int what, Bundle extras) {
		// For what 14720, the file list is parsed from the "value" JSON. More than 10 files is
		// rejected with a toast, and a null list sends nothing. The method always reports the
		// message as handled.
		if (what == 14720 && extras != null) {
			String json = extras.getString("value");
			ArrayList<CloudDiskFile1> list = CloudDiskUtils.parseFiles(json, AccountManager.getInstance().getUser());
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

	@Override
	public void onResume() {
		super.onResume();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				recordListView.setOnPause(false);
			}
		});

		// The first resume follows onCreate, which has just loaded everything. Only later resumes
		// refresh the read state, the group info and the title.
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

		albumProvider = new AlbumProvider(getApplicationContext());
		attachmentCache.resume();
		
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Near-bottom handling applies only in locate mode, where the list opens at a given
		// message rather than at the end.
		if (chatMode != AppConstants.MODE_LOCATE) {
			return;
		}
		if (System.currentTimeMillis() - lastActiveTime > 1500) {
			// Fewer than 5 rows left below the visible range counts as near the bottom. For
			// example, with 100 items, first visible 90 and 6 visible, 100 - 90 - 6 = 4, so it
			// triggers. Transcript mode is then turned back on, which was disabled for locate mode
			// in loadChatData.
			if (totalItemCount - firstVisibleItem - visibleItemCount < 5) {
				messageSender.onNearBottom();
				if(recordListView.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_DISABLED) {
					recordListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (proximitySensor == null || audioManager == null) {
			return;
		}
		// With a wired or Bluetooth headset connected, audio routing is left alone.
		if (isWiredHeadsetConnected() || isBluetoothHeadsetConnected()) {
			return;
		}
		// Skip while a voice call is active.
		if (VoiceCallManager.isInCall()) {
			return;
		}
		float distance = event.values[0];
		// A reading equal to the sensor's maximum range means nothing is near the phone. Playback
		// then goes back to normal mode on the speaker, and the screen-off wake lock is released.
		if (distance == proximitySensor.getMaximumRange()) {
			if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
			}
		} else if (ProximityUtils.isEnabled()) {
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

	@Subscribe
	public void onSilentTalk(SilentTalkEvent talkEvent) {
		if (chatId.equals(talkEvent.getChatId())) {
			scrollToBottomDelayed(talkEvent.isMuted());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		restoreInputState();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onSuccess() {
		try {
			EMClient.getInstance().chatManager().loadAllConversations();
			EMClient.getInstance().groupManager().loadAllGroups();
			// This runs on the callback's thread. The conversation is reloaded there, but handing
			// it to messageSender is posted to the main thread.
			conversation = EMClient.getInstance().chatManager().getConversation(
					chatId, isGroupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
			conversationCache = new EmConversationCache(conversation);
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

	@Subscribe
	public void openLive(LiveMessageEvent liveEvent) {
		if (liveEvent.getTarget() != this) {
			return;
		}
		openLiveRoom(liveEvent.getChatId(), liveEvent.getLiveInfo().getSubTitle());
	}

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

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshChatList(ChatListRefreshEvent refreshEvent) {
		// A refresh for this chat stops any voice that is playing.
		if (TextUtils.equals(refreshEvent.getChatId(), this.chatId)) {
			stopVoicePlayback();
		}
	}

	public void loadChatData() {
		pendingCount = 0;
		KeyboardManager.getInstance().reset();
		detailButton.setVisibility(View.GONE);
		chatMode = getIntent().getIntExtra(AppConstants.EXTRA_CHAT_MODE, 0);
		if (chatMode == AppConstants.MODE_LOCATE) {
			recordListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		}
		messageSender.setChatMode(chatMode);
		initChatTarget();

		// If the contact can't be loaded, setup stops early. The conversation and the later steps
		// stay unset.
		if (!loadContactPerson()) {
			return;
		}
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
		if (chatMode != AppConstants.MODE_LOCATE) {
			groupHelper.unbindChat(chatId);
			if (isGroupChat) {
				refreshAtMeList();
			}
			// The unread count is loaded only when there are no @-me entries; those entries take
			// priority.
			if (atMeList == null || atMeList.isEmpty()) {
				loadUnreadMessageCount();
			}
		} else {
			recordListView.setDisableSelection(true);
			// In locate mode, selection is disabled for 2500 ms so the initial positioning isn't
			// overridden while the list settles.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					recordListView.setDisableSelection(false);
				}
			}, 2500);
		}

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			public Boolean doInBackground(Void... params) {
				// Runs on executorService. ChatLoadedEvent is posted from this background thread,
				// so subscribers without a MAIN thread mode receive it off the UI thread.
				chatGroupInfo.loadConversation(conversation);
				EventBus.getDefault().post(new ChatLoadedEvent());
				return loadHistoryMessagesFrom(ChattingActivity.this);
			}

			@Override
			public void onPostExecute(Boolean hasUnread) {
				if (hasUnread) {
					messageSender.refresh();
				}
			}
		}.executeOnExecutor(executorService);

        chatAdapter.setAvatar(AccountManager.getInstance().getUser().getPic());
		if (contactInfo != null && contactInfo.getStatus() == 2) {
			messageSender.setLoadMoreEnabled(true);
		}
		if (!chatAdapter.isEmpty()) {
			updateEmptyConversation(false);
		}

		this.chatMode2 = DensityUtils.getWidth(this);
		// The column width is one sixth of the screen width; for example, 1080 px gives 180.
		this.columnWidth = chatMode2 / 6;
		mediaManager = new MediaManager(voiceLevelHandler);

		chatHelper.setCallback(new ChatHelper.Callback() {
			@Override
			public void onSelected(String fileName) {
				fileName = getChatTitle(ChattingActivity.this, fileName);
				sendFileByPathAction(ChattingActivity.this, fileName);
			}
		});

		detailButton.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, R.drawable.toolbar_menu, 0);
		// Intent extras are handled only outside locate mode.
		if (chatMode != AppConstants.MODE_LOCATE) {
			processIntentExtras();
		}
		checkLiveList();
        ChatGroupCache.getInstance(this).setCurrentChat(chatId);
	}

	@Subscribe
	public void startCall(StartCallEvent callEvent) {
		if (callEvent.getTarget() != this || isGroupChat) {
			return;
		}
		checkFollowStatus();
	}

	public void observeFileResult() {
		inputMenu.setFileObserver(new Observer<TData<File>>() {
			@Override
			public void onChanged(@Nullable TData<File> data) {
				// A result of -5 shows the loading view. Any other result hides it and sends the
				// file as an image, but only if it exists and is a regular file.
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
		attachmentMenu.container.setVisibility(View.GONE);
		String currentChatId = chatId;
		if (!isGroupChat) {
			return;
		}
		// Chats whose live tip was closed by the user stay hidden for as long as the static
		// registry holds them.
		if (ChatWindowRegistry.hiddenLiveChats.contains(currentChatId)) {
			return;
		}
		attachmentCache.loadLiveList(currentChatId, new TaskCallback2() {
			@Override
			public void onPostExecute(Object result) {
				if (result != null && !ImageLoader2.isDestroyed(ChattingActivity.this)) {
					final ChatLiveList liveList = (ChatLiveList) result;
					if (liveList != null && liveList.getLiveList() != null && !liveList.getLiveList().isEmpty()) {
						attachmentMenu.container.setVisibility(View.VISIBLE);
						String tip = String.format("有%d个直播正在进行，点击查看",
								Integer.valueOf(liveList.getLiveList().size()));
						attachmentMenu.textView.setText(tip);
						attachmentMenu.container.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// A single live stream is joined directly; several open the list
								// screen with request code 65337. The tip auto-hides after 10 s.
								if (liveList.getLiveList().size() == 1) {
									joinLive((ChatLiveInfo2) liveList.getLiveList().get(0));
								} else {
									Intent intent = new Intent(ChattingActivity.this, ChatLiveListActivity.class);
									intent.putExtra("chatLiveList", liveList);
									intent.putExtra("title", getTitleText(ChattingActivity.this));
									ActivityLauncher.startActivityForResult(ChattingActivity.this, intent, 65337);
								}
								attachmentMenu.container.setVisibility(View.GONE);
							}
						});
						attachmentMenu.closeView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								attachmentMenu.container.setVisibility(View.GONE);
								ChatWindowRegistry.hiddenLiveChats.add(chatId);
							}
						});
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
	 * The wake lock is static and shared across instances. onCreate creates it only if it is null,
	 * and onDestroy releases it and sets it back to null.
	 */
	public static PowerManager.WakeLock wakeLock;

	public TextView deleteButton;
	public TextView forwardButton;

	public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				refreshRecords(ChattingActivity.this);
			}
		}
	};
	public MediaManager mediaManager;
	/**
	 * This pool runs the history load. shutdownNow in onDestroy interrupts work that is still
	 * running.
	 */
	public ExecutorService executorService = Executors.newFixedThreadPool(3);

	public List<String> atMeList;

	public MessageSender messageSender;
	public Handler voiceLevelHandler = 
			new Handler() {  
				@Override  
				public void handleMessage(Message msg) {  
					// The voice level shown in the window is half the value of msg.what.
					getVoiceRcdWindow(ChattingActivity.this).setVoiceLevel(msg.what / 2);  
				}
			};
	public boolean firstResume = true;
	public AttachmentCache attachmentCache;
	public GroupHelper groupHelper;

	public AudioManager audioManager;
	public SensorManager sensorManager;//Used to determine if the proximity sensor responds
	public Sensor proximitySensor;

	public boolean hasMore = false;
	public List<ChatItem> messageList = new ArrayList<>();
	public long lastActiveTime = System.currentTimeMillis();

	public int pendingCount = 0;
	public int chatMode2 = 0;
	public int columnWidth = 0;

	public class ChatMessageHandler extends Handler {
		public static final int MSG_REFRESH = 9;
		public static final int MSG_UPDATE_PROGRESS = 10;

		public ChatMessageHandler() {}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case MSG_REFRESH:
					// A refresh resumes pending work only while voice is being recorded.
					if (inputMenu.isVoiceRecording()) {
						resumePendingAction(ChattingActivity.this);
					}
					break;
				case MSG_UPDATE_PROGRESS:
					getVoiceRcdWindow(ChattingActivity.this).updateProgress(message.arg1);
					break;
			}
		}
	}
}
