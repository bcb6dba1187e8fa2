package com.elnoren.mobile.chat.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.common.json.JsonParser;
import app.common.task.TaskCallback2;
import app.common.util.DensityUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.mobile.main.album.RecentAlbumLoader;
import app.mobile.main.base.ActivityLauncher;
import app.mobile.main.base.BaseChatActivity;
import app.mobile.main.chat.ChatEventListener;
import app.mobile.main.chat.event.ConversationDeletedEvent;
import app.mobile.main.chat.manager.AnnouncementLauncher;
import app.mobile.main.chat.manager.ChatBarController;
import app.mobile.main.chat.manager.ChatMessageReceiver;
import app.chat.group.ConversationCache;
import app.chat.group.GroupHelper;
import app.chat.group.GroupInfoManager;
import app.mobile.main.chat.manager.GroupMemberLoader;
import app.chat.group.GroupMemberProvider;
import app.mobile.main.chat.manager.MessageListController;
import app.mobile.main.chat.model.ChatGroupInfo;
import app.mobile.main.chat.ui.AlbumPreviewPopup;
import app.mobile.main.chat.ui.CancelLocationListener;
import app.chat.input.ChatFooterFragment;
import app.mobile.main.chat.ui.ChatMessageAdapter;
import app.mobile.main.chat.ui.ChatRedPaperActivity;
import app.mobile.main.chat.ui.OnChatItemActionListener;
import app.mobile.main.chat.ui.OnChatPopupListener;
import app.mobile.main.chat.ui.OpenLocationSettingsListener;
import app.mobile.main.chat.util.ChatTipMessageFactory;
import app.mobile.main.chat.util.VoiceCallLauncher;
import app.mobile.main.chat.widget.CallTypePopup;
import app.mobile.main.chat.widget.ChatAttachmentMenu;
import app.mobile.main.location.util.LocationServiceUtils;
import app.mobile.main.social.api.FollowStatusApi;
import app.topic.editor.MessageForwarder;
import app.mobile.tools.toast.ToastCompat;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.base.common.input.DialogHelper;
import app.mobile.util.ClickUtils;

import j.a.v0.g_2;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends BaseChatActivity
		implements View.OnClickListener, OnChatItemActionListener, EMCallBack,
		OnChatPopupListener, AbsListView.OnScrollListener, ChatMessageReceiver.MessageListener,
		ChatFooterFragment.ChatFooterListener, SensorEventListener,
		GroupMemberLoader.LoadListener, ChatEventListener {
	public AlbumPreviewPopup chatHelper;
	public ViewGroup contentContainer;
	public ExecutorService executorService = Executors.newFixedThreadPool(3);
	public static PowerManager.WakeLock wakeLock;

	public Handler mainHandler = new Handler();

	public static final int MAX_RECORD_SECONDS = 60 * 6;
	public static final int REQUEST_CODE_FF44 = 0xff44;
	public static final int REQUEST_CODE_FF46 = 0xff46;
	public static final int REQUEST_CODE_CAPTURE = 0xff49;
	public static final int REQUEST_CODE_FF50 = 0xff50;
	public static final int REQUEST_CODE_PICK_IMAGE = 0xff21;
	public static final int REQUEST_CODE_FF29 = 0xff29;
	public static final int REQUEST_CODE_RED_PAPER = 0xff42;

	public e.f0.a.c_2 permissionHelper;

	public TextView emptyTipView;
	public TextView atMeTextView;
	public View contentView;
	public View loadingView2;
	public TextView tipView;
	public Button detailButton;

	//录音控件
	public VoiceRcdWindow voiceRecordWindow;
	public ChatAttachmentMenu attachmentMenu;

	public boolean isGroupChat = false;
	public String chatId;
	public EMConversation conversation;
	public String chatName;

	// 输入框
	public ChatFooterFragment inputMenu;

	public ChatMessageAdapter chatAdapter;
	public ChatRecordListView recordListView;
	public GroupHelper groupHelper;
	public GroupMemberProvider atManager;
	public ContactPersonInfo contactInfo;
	public ChatGroupInfo groupInfo;
	public ChatBarController chatBar;

	public int chatMode2 = 0;
	public MessageListController messageSender;
	public RecentAlbumLoader albumProvider;

	public int columnWidth = 0;

	public TextView titleView;
	public AutoSizeTextView subtitleView;
	public TextView courseNameView;

	private void restoreInputState() {
		String draft = inputMenu.getInputText();
		ChatMsgReply reply = inputMenu.getReplyPreview();
		String serializedReply = reply != null
				? JsonParser.getInstance().parse(reply)
				: null;

		updateEmptyConversation(!TextUtils.isEmpty(draft));

		if (TextUtils.isEmpty(draft) && TextUtils.isEmpty(serializedReply)) {
			if (groupInfo == null || isCurrentUserOwner() || !GroupHelper.isAllMuted(groupInfo.getGroup())) {
				clearSavedMessages();
			}
		} else {
			saveDraft(draft, serializedReply);
		}
	}

	public static void refreshRecords(ChattingActivity chatActivity) {
		chatActivity.initChatHelper();
	}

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

	private void showDeleteHistoryDialog() {
		new AlertDialogBuilder(this).setMessage(R.string.history_file_delete_dialog)
				.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearChatHistory(ChattingActivity.this);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public static void refreshChat(ChattingActivity chatActivity) {
		chatActivity.openWebAppViewer();
	}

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

	private void showAlbumPreview() {
		if (null == albumProvider) {
			return;
		}
		AlbumItem item = albumProvider.getLatestItem(this);
		if (null == item) {
			return;
		}
		long lastTime = getLastPictureTime();


		if ( item.getTokenTime() <= lastTime) {
			return;
		}

		//图片拍摄时间距今超过10分钟，不作提示
		if (System.currentTimeMillis() - item.getTokenTime() > 600000) {
			return;
		}
		saveLastPictureTime(item.getTokenTime());

		String path = item.getMediaPath();
		if (StringUtils2.isEmpty(path)) {
			path = item.getMediaPath();
		}
		if (StringUtils2.isEmpty(path)) {
			return;
		}
		e.e.a.f_2.a(this).load(path).a(chatHelper.imageView);
		chatHelper.setImagePath(path);

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatHelper.showAsDropDown(recordListView, -DensityUtils.dp2px(ChattingActivity.this, 12.0F),
						-DensityUtils.dp2px(ChattingActivity.this, 136.0F), Gravity.END);
				DialogHelper.getInstance().register(chatHelper);
			}
		}, 300);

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
				if (message.direct() == EMMessage.Direct.SEND) {
					voiceFile = resolveFile(ChattingActivity.this, new File(voiceBody.getLocalUrl()));
				} else {
					boolean downloadVoice = false;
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

				return voiceFile;
			}

			@Override
			protected void onPostExecute(File result) {
				loadingView2.setVisibility(View.GONE);
				if (result != null && result.isFile()) {
					saveFileAction(ChattingActivity.this, result);
				} else {
					ToastUtils.showText(ChattingActivity.this, "");
				}
			}
		};
		if (!executorService.isShutdown()) {
			task.executeOnExecutor(executorService, new Void[] {});
		}

	}

	private void requestLocationPermission() {
		permissionHelper.f("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
				.i((g_2<e.f0.a.b_2>) result -> {
			if (result.b) {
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
			} else if (result.c) {
				showLocationPermissionDialog();
			} else {
				showLocationPermissionDialog();
			}
		});
	}

	private void showDeleteMessageDialog(EMMessage message) {
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
		dialogBuilder.setMessage(R.string.del_chat_message_tip);
		dialogBuilder.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleMessageAction(ChattingActivity.this, message);
				messageSender.refresh();
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, null).show();
	}

	private void requestCameraPermission() {
		permissionHelper.e("android.permission.CAMERA").i((g_2<e.f0.a.b_2>) result -> {
			if (result.b) {
				JCameraConfig.Builder builder = new JCameraConfig.Builder();
				builder.setType(9).setDuration(10100);

				if (VoiceCallManager.isInCall()) {
					builder.setButtonState(257);
					builder.setTip("正在语音通话，请稍后再试");
				}
				JCameraActivity.startCameraFromActivity(this, builder.build(), REQUEST_CODE_PICK_IMAGE);
			} else {
				ToastUtils.showRes(this, R.string.public_permission_camera);
			}
		});
	}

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

	private void disableShowRead() {
		if (GroupHelper.getShowReadFlag(groupInfo.getGroup()) == 1) {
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
								EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
								cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
								EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_GROUP_CHAT_SHOW_READ");
								cmdMsg.addBody(cmdBody);
								cmdMsg.setTo(groupInfo.getGroupId());
								cmdMsg.setAttribute("showRead", -1);
								EMClient.getInstance().chatManager().sendMessage(cmdMsg);

								EMMessage emMessage2 = EMMessage.createSendMessage(EMMessage.Type.TXT);
								EMTextMessageBody textBody = new EMTextMessageBody(" ");
								ChatMessageTip chatMessageTip = new ChatMessageTip();
								chatMessageTip.setMsg("群聊人数超过200，已关闭显示消息已读功能");
								emMessage2.setAttribute("chatMessageTip", JsonParser.getInstance().parse(chatMessageTip));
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

	private void revokeMessage(EMMessage cmdMsg) {
		boolean isOwner = isCurrentUserOwner();
		// 群主撤回他人消息时，附带原消息的发送者和时间
		boolean isBelongToOthers = isOwner && cmdMsg.direct() != EMMessage.Direct.SEND;

		if (!isOwner && cmdMsg.direct() == EMMessage.Direct.SEND) {
			long time = cmdMsg.getMsgTime();
			long deltaTime = System.currentTimeMillis() - time;
			if (deltaTime > 24 * 3600 * 1000) {
				ToastUtils.showText(ChattingActivity.this, getString(R.string.can_recall_messages));
				return;
			}
		}

		EMMessage emMessage2 = EMMessage.createSendMessage(EMMessage.Type.CMD);
		if (isGroupChat) {
			emMessage2.setChatType(EMMessage.ChatType.GroupChat);
		}

		EMCmdMessageBody cmdBody = new EMCmdMessageBody("REVOKE_FLAG");
		emMessage2.addBody(cmdBody);
		emMessage2.setTo(chatId);
		emMessage2.setAttribute("msgId", cmdMsg.getMsgId());

		if (isBelongToOthers) {
			emMessage2.setAttribute("msgId_from", cmdMsg.getFrom());
			emMessage2.setAttribute("msgId_time", cmdMsg.getMsgTime());
		}
		emMessage2.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				handleMessageAction(ChattingActivity.this, cmdMsg);
				messageSender.refresh();

				reportMessage(ChattingActivity.this, emMessage2);

				ConversationCache.getInstance(ChattingActivity.this).remove(cmdMsg);

				if (isOwner && cmdMsg.direct() != EMMessage.Direct.SEND) {
					ChatTipMessageFactory.insertTipMessage(cmdMsg, "你撤回了一条成员消息", cmdMsg.getMsgTime() + 1);
				} else {
					ChatMessageTip tip = new ChatMessageTip();
					tip.setType(6);
					if (cmdMsg.getType() == EMMessage.Type.TXT) {
						EMTextMessageBody textBody = (EMTextMessageBody) cmdMsg.getBody();
						String message = textBody.getMessage();
						tip.setDescription(TextUtils.isEmpty(cmdMsg.getStringAttribute("attachment", null))
								&& TextUtils.isEmpty(cmdMsg.getStringAttribute("expression_id", null)) ? message : null);
					}
					tip.setTime(System.currentTimeMillis());
					EMMessage newMessage = ChatTipMessageFactory.createTipMessage(emMessage2, tip);
					newMessage.setMsgTime(cmdMsg.getMsgTime());
					GroupHelper.saveMessage(newMessage);
				}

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
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showText(ChattingActivity.this, "");
					}
				});

			}
		});

		EMClient.getInstance().chatManager().sendMessage(emMessage2);

	}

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

	public void checkFollowStatus() {
		Account acc = new Account();
		acc.setUid(contactInfo.getUid());
		new FollowStatusApi().queryFollowStatus(acc, result -> {
			// 获取粉丝状态
			if (result.getStatus() == 1) {
				try {
					JSONObject obj = new JSONObject(result.getRawData()).optJSONObject("data");
					boolean isFollower = obj.optBoolean("isFollower");
					boolean isFollowed = obj.optBoolean("isFollowed");

					if (TextUtils.equals(AccountManager.E().g().getFid(), contactInfo.getFid())) {
						VoiceCallLauncher.start(ChattingActivity.this, chatId);
					} else if (!TextUtils.equals(AccountManager.E().g().getFid(), contactInfo.getFid()) &&
							isFollower && isFollowed) {
						VoiceCallLauncher.start(ChattingActivity.this, chatId);
					} else if (!TextUtils.equals(AccountManager.E().g().getFid(), contactInfo.getFid())) {
						updateInputState(isFollower, isFollowed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public boolean isLastVisible(int lastVisibleItemPosition) {
		return lastVisibleItemPosition >= chatMode2 - columnWidth;
	}

	public void clearMessages() {
		inputMenu.resetInput();
	}

	public void openAnnouncement() {
		AnnouncementLauncher.open(this);
	}

	public void loadGroupInfo(final String groupId) {
		AsyncTask<String, Void, EMGroup> task = new AsyncTask<String, Void, EMGroup>() {
			private int errorCode;

			@Override
			protected EMGroup doInBackground(String... params) {
				EMGroup emGroup = null;
				try {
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
				if (ImageLoader2.isDestroyed(ChattingActivity.this)) {
					return;
				}
				setupGroup(result);
				if (result != null) {
					detailButton.setVisibility(View.VISIBLE);
				} else if (errorCode == 605
						|| errorCode == 602
						|| errorCode == 600) {
					// 群组已失效或已不在群内：删除会话并退出
					if (errorCode == 602) {
						ToastUtils.showText(ChattingActivity.this, "你已不在该群聊");
					} else {
						ToastUtils.showText(ChattingActivity.this, "");
					}

					EMClient.getInstance().chatManager().deleteConversation(groupId, true);

					EventBus.getDefault().post(new ConversationDeletedEvent(groupId));

					MessageForwarder forwarder = new MessageForwarder();
					forwarder.removeConversation(ChattingActivity.this, chatId);
					finish();
				}
			}
		};
		if (!executorService.isShutdown()) {
			task.executeOnExecutor(executorService, new String[] {});
		}
	}
}
