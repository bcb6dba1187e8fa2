/*
 * Builds a list of descriptors that each pair JavaScript bridge protocol names with the handler
 * class to run for them. registerAll calls addEntry once per protocol, and each call passes a
 * one-element array literal. addEntry filters each call and appends a descriptor to the list the
 * caller supplied. That caller-owned list is the only state involved, and its final order is the
 * order of the successful calls.
 */
package app.jsbridge.handler;

import com.elnoren.mobile.webapp.jsprotocal.FaceCollectionnJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.MailOperationJsProtocalExecutor;

import app.jsbridge.JsProtocolInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Has only static members and keeps no fields, so every result lives in the list the caller passes
 * in. Calls on different lists do not affect each other, and the caller decides when the list is
 * created and how long it lives.
 */
public class ProtocolRegistry {
	/**
	 * Appends one descriptor for the given names and class. An entry is skipped silently if it has
	 * no names or if the class does not extend BaseJsClient. A null executorClass throws a
	 * NullPointerException at the subclass check. The list must be non-null and must accept
	 * additions. Duplicate names are not detected, so the same name can end up in several entries.
	 */
	public static void addEntry(
			List<JsProtocolInfo.ProtocolDescriptor> list,
			String[] names,
			Class executorClass) {
		// The name check runs before the class check. So addEntry(list, new String[0], null)
		// returns here without the NullPointerException that a null class would otherwise cause. A
		// null names array is caught by the first test before names.length is read. Either way the
		// list stays unchanged.
		if (names == null || names.length == 0) {
			return;
		}
		// Only BaseJsClient subclasses are accepted, so whatever reads the list can rely on
		// every stored class being one. A rejected class leaves no trace, and its protocol will
		// simply go unhandled.
		if (!BaseJsClient.class.isAssignableFrom(executorClass)) {
			return;
		}
		// The descriptor is created only after both checks pass, so a rejected call allocates
		// nothing and leaves the list exactly as it was.
		JsProtocolInfo.ProtocolDescriptor entry = new JsProtocolInfo.ProtocolDescriptor();
		// Arrays.asList wraps the array in a fixed-size list without copying it. registerAll
		// builds a fresh array literal for every call, so no other code holds a reference to these
		// arrays.
		entry.setProtocolNames(Arrays.asList(names));
		// The class stored here has already passed the isAssignableFrom test above. A descriptor
		// built by addEntry therefore always carries a BaseJsClient subclass.
		entry.setExecutorClass(executorClass);
		// Appends after any entries already in the list. A descriptor's position therefore equals
		// the number of entries present before the call plus the number of successful addEntry
		// calls that came before it.
		list.add(entry);
	}

	/**
	 * Appends to the list and never clears it. Calling registerAll twice on the same list stores
	 * every accepted protocol twice, in the same relative order. The calls run strictly top to
	 * bottom, so moving a line changes that entry's position in the list. A null list fails at the
	 * first list.add that is reached.
	 */
	public static void registerAll(List<JsProtocolInfo.ProtocolDescriptor> list) {
		// Handler classes named without an import resolve to this same package,
		// app.jsbridge.handler. The two classes imported at the top are the exceptions, and they
		// come from another package.
		addEntry(list, new String[] { "CLIENT_ABANDON_FLAG" }, AbandonFlagHandler.class);
		addEntry(list, new String[] { "CLIENT_ADD_MEMBER" }, AddMemberExecutor.class);
		addEntry(list, new String[] { "CLIENT_ANDROID_BACK_INTERCEPT" }, BackInterceptClient.class);
		addEntry(list, new String[] { "CLIENT_ANDROID_INPUT_MODE" }, AndroidInputModeExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_LOG_LIST" }, OpenLogListExecutor.class);
		addEntry(list, new String[] { "CLIENT_APP_CONFIG" }, AppConfigExecutor.class);
		addEntry(list, new String[] { "CLIENT_APP_SUBSCRIPTION_STATUS" }, AppSubscriptionStatusExecutor.class);
		addEntry(list, new String[] { "CLIENT_ATTACHMENT_SELECTED" }, AttachmentSelectedExecutor.class);
		addEntry(list, new String[] { "CLIENT_AUDIO_CONTROL" }, AudioControlClient.class);
		addEntry(list, new String[] { "CLIENT_AUDIO_PLAYER" }, AudioPlayerClient.class);
		addEntry(list, new String[] { "CLIENT_AUDIO_RECORD" }, AudioRecordClient.class); //录制语音
		addEntry(list, new String[] { "CLIENT_AUDIO_STATE" }, AudioStateHandler.class);
		//返回首页
		addEntry(list, new String[] { "CLIENT_BACK_HOME" }, BackHomeHandler.class);
		addEntry(list, new String[] { "CLIENT_BIND_XUEHAO" }, BindXuehaoExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_BOOK_DETAIL" }, OpenBookDetailExecutor.class);
		addEntry(list, new String[] { "CLIENT_BOOKS_ON_SHELF" }, BooksOnShelfClient.class);
		addEntry(list, new String[] { "CLIENT_CAN_PAY" }, CanPayClient.class);
		addEntry(list, new String[] { "CLIENT_CHANGE_CODE" }, ChangeCodeExecutor.class);
		addEntry(list, new String[] { "CLIENT_CHANGE_STATUS_BAR_COLOR" }, ChangeStatusBarColorExecutor.class);
		
		//选择云资源
		addEntry(list, new String[] { "CLIENT_SELECT_CLOUDRES" }, SelectCloudResExecutor.class);
		//开启联系人列表
		addEntry(list, new String[] { "CLIENT_CHOOSE_CONTACT" }, ChooseContactHandler.class);
		addEntry(list, new String[] { "CLIENT_CHOOSE_NEWCONTACT" }, ChooseNewContactExecutor.class);
		addEntry(list, new String[] { "CLIENT_SELECT_CHAT" }, SelectChatHandler.class);
		addEntry(list, new String[] { "CLIENT_SELECT_GROUP" }, SelectGroupExecutor.class);

		
		addEntry(list, new String[] { "CLIENT_CHOOSE_IMAGE" }, ChooseImageExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_CHOOSE_SEAT" }, OpenChooseSeatClient.class);
		addEntry(list, new String[] { "CLIENT_CLASSICAL_COURSE_DOWNLOADED" }, ClassicalCourseDownloadBridge.class);
		addEntry(list, new String[] { "CLIENT_CHECK_URL_TYPE" }, UrlTypeClient.class); // urlType查询
		addEntry(list, new String[] { "CLIENT_COMMON_RICHEDITOR" }, CommonRichEditorExecutor.class);
		addEntry(list, new String[] { "CLIENT_FORCE_ORIENTATION" }, ForceOrientationExecutor.class); // 强制屏幕朝向
		addEntry(list, new String[] { "CLIENT_CXMEETING" }, CxMeetingExecutor.class);
		addEntry(list, new String[] { "CLIENT_NOTE_CHECK_DRAFT" }, NoteCheckDraftExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_SEARCH_UNIVERSAL" }, OpenSearchClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_TEACH_PLAN" }, TeachPlanOpenClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_WEBSOCKET" }, WebSocketOpenClient.class);
		addEntry(list, new String[] { "CLIENT_SAVE_CLOUD" }, SaveCloudHandler.class);
		
		addEntry(list, new String[] { "CLIENT_WEB_EXTRAINFO" }, ExtraInfoHandler.class);
		addEntry(list, new String[] { "CLIENT_CONTROL_FLOATSHOW" }, ControlFloatShowExecutor.class);
		addEntry(list, new String[] { "CLIENT_CONTROL_VOICE_LIVE" }, VoiceLiveControl.class);
		addEntry(list, new String[] { "CLIENT_CHAPTER_TRANSFOR" }, ChapterTransformExecutor.class);
		addEntry(list, new String[] { "CLIENT_UNLOCK_SAFE_FILTER" }, UnlockSafeFilterExecutor.class);
		addEntry(list, new String[] { "CLIENT_CREATE_COURSE" }, CreateCourseClient.class);

		addEntry(list, new String[] { "CLIENT_CREATE_GROUP" }, CreateGroupExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_LIVE_NATIVEUI" }, OpenLiveNativeUiExecutor.class);
		//开启话题创建页面
		addEntry(list, new String[] { "CLIENT_OPEN_CREATE_TOPIC" }, OpenCreateTopicExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_SEND_NOTICE" }, OpenSendNoticeHandler.class);
		addEntry(list, new String[] { "CLIENT_WEBPAGE_INFOLDER" }, WebpageInFolderExecutor.class);
		
		//专题
		addEntry(list, new String[] { "CLIENT_CREATE_SPECIAL" }, CreateSpecialHandler.class);

		addEntry(list, new String[] { "CLIENT_DEL_RECENTLY" }, DelRecentlyExecutor.class);
		addEntry(list, new String[] { "CLIENT_DISMISS_MESSAGE" }, DismissMessageExecutor.class);
		addEntry(list, new String[] { "CLIENT_DISPLAY_MESSAGE" }, DisplayMessageClient.class);

		addEntry(list, new String[] { "CLIENT_DOWNLOAD_BOOK" }, DownloadBookExecutor.class);
		
		addEntry(list, new String[] { "CLIENT_DOWNLOAD_CLASSICAL_COURSE" }, DownloadClassicalCourseExecutor.class);
		addEntry(list, new String[] { "CLIENT_DOWNLOAD_SUBJECT" }, DownloadSubjectExecutor.class);

		addEntry(list, new String[] { "CLIENT_CLASS_GROUP_TASK" }, ClassGroupTaskExecutor.class);
		addEntry(list, new String[] { "CLIENT_OUTPUT_CHAPTER" }, OutputChapterExecutor.class);

		addEntry(list, new String[] { "CLIENT_SPECIAL_EDIT" }, SpecialEditClient.class);
		addEntry(list, new String[] { "CLIENT_WRITE_TOPIC" }, TopicWriteClient.class);
		addEntry(list, new String[] { "CLIENT_EXAM_LIVE_CONTROL" }, ExamLiveControlClient.class);
		addEntry(list, new String[] { "CLIENT_EXIT_ALL" }, ExitAllHandler.class);
		addEntry(list, new String[] { "CLIENT_EXIT_WEBAPP" }, ExitWebappHandler.class);
		addEntry(list, new String[] { "CLIENT_EXIT_LEVEL" }, ExitLevelExecutor.class);
		// FaceCollectionnJsExecutor comes from the imported package rather than this one. It still
		// goes through the same BaseJsClient subclass check, so if it failed that check this
		// protocol would be dropped without an error.
		addEntry(list, new String[] { "CLIENT_FACE_COLLECTION" }, FaceCollectionnJsExecutor.class); //人脸采集
		addEntry(list, new String[] { "CLIENT_FACE_RECOGNITION_BLINK" }, FaceRecognitionBlink.class); //人脸眨眼识别
		addEntry(list, new String[] { "CLIENT_FACE_REC" }, FaceRecBridge.class); //人脸识别
		addEntry(list, new String[] { "CLIENT_TEACHER_OPEN_WORKOREXAM" }, TeacherOpenWorkOrExamExecutor.class); //老师打开作业和考试
		addEntry(list, new String[] { "CLIENT_EXIT_COURSE" }, ExitCourseClient.class);
		addEntry(list, new String[] { "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS" }, TeacherOpenCompleteProcessExecutor.class); //老师打开任务完成过程
		addEntry(list, new String[] { "CLIENT_FILEINPUTTYPE" }, FileInputTypeExecutor.class);
		addEntry(list, new String[] { "CLIENT_SWIPE_EXIT" }, SwipeExitExecutor.class);

		//获取课程信息
		addEntry(list, new String[] { "FORWORD_COURSE_INFO" }, ForwardCourseInfoHandler.class);
		addEntry(list, new String[] { "CLIENT_OPERATE_FRIEND" }, OperateFriendExecutor.class);
		addEntry(list, new String[] { "CLIENT_DEVICE_ID" }, DeviceIdHandler.class);
		addEntry(list, new String[] { "CLIENT_OPEN_GET_FLOATSTATE" }, OpenGetFloatStateExecutor.class);
		addEntry(list, new String[] { "CLIENT_GYROSCOPE_ROTATE_CHANGE" }, GyroscopeRotateChangeExecutor.class);
		addEntry(list, new String[] { "CLIENT_GET_IP" }, GetIpExecutor.class);
		addEntry(list, new String[] { "CLIENT_USER_LOCATION" }, LocationClient.class);
		addEntry(list, new String[] { "CLIENT_GET_RECENT_RECORD" }, GetRecentRecordExecutor.class);
		addEntry(list, new String[] { "CLIENT_REFRESH_STATUS" }, RefreshStatusExecutor.class);
		//课程页切到首页(切到首页的某一类型tab,比如互动、资料、参考)
		addEntry(list, new String[] { "CLIENT_GOTO_HOME_TAB" }, GotoHomeTabExecutor.class);
		addEntry(list, new String[] { "CLIENT_CUSTOM_STATUSBAR" }, StatusBarClient.class);
		addEntry(list, new String[] { "CLIENT_ICLASS_OPT_LOG" }, OptLogClient.class);
		addEntry(list, new String[] { "CLIENT_GET_IMGROUP_PERSONS" }, ImGroupPersonsClient.class);
		addEntry(list, new String[] { "CLIENT_INTERNATIONAL_PHONE" }, PhoneCodeHandler.class);
		addEntry(list, new String[] { "CLIENT_IM_ADD_PERSON_TO_GROUP" }, AddPersonToGroupHandler.class);
		addEntry(list, new String[] { "CLIENT_ADDTO_GROUP" }, AddToGroupExecutor.class);
		addEntry(list, new String[] { "CLIENT_JOIN_AV_MEETING" }, JoinAvMeeting.class);
		// The name is stored unchanged, in this exact spelling, so a page must send precisely this
		// string for this entry to match it.
		addEntry(list, new String[] { "CLINE_WIDH_LAKALA_BAND" }, ClineWidthLakalaBandExecutor.class); //客户端连接拉卡拉刷卡器

		addEntry(list, new String[] { "CLIENT_CUSTOM_LEFTBTN" }, CustomLeftButtonClient.class);
		addEntry(list, new String[] { "CLIENT_RES_BOOKMARK" }, ResBookmarkExecutor.class);
		addEntry(list, new String[] { "CLIENT_LOGIN" }, LoginExecutor.class); //账号登录
		addEntry(list, new String[] { "CLIENT_LOGIN_STATUS" }, LoginStatusExecutor.class);
		addEntry(list, new String[] { "CLIENT_LOGOUT" }, LogoutHandler.class);
		// MailOperationJsProtocalExecutor is imported from another package, like the face
		// collection handler. If it failed the subclass check, CLIENT_OPEN_EMAIL would simply have
		// no descriptor.
		addEntry(list, new String[] { "CLIENT_OPEN_EMAIL" }, MailOperationJsProtocalExecutor.class);
		addEntry(list, new String[] { "CLIENT_MEDIA_SCREEN_CAST"}, MediaScreenCastExecutor.class);
		addEntry(list, new String[] { "CLIENT_MEETING_RECORD_ACTIONS"}, MeetingRecordHandler.class); //支持会议记录控制
		//自定义右上角菜单
		addEntry(list, new String[] { "CLIENT_CUSTOM_MENU" }, WebMenuClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_NOTE_DETAIL" }, OpenNoteDetailExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_MY_NOTE_LIST" }, OpenNoteListClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ONEKEYOPERATION" }, OneKeyOperationClient.class);
		// CLIENT_OPEN_ABOUTUSER_FOCUS here and CLIENT_OPEN_ABOUTUSER_FOCUSON on the next line are
		// different strings mapped to different classes. Editing either entry leaves the other
		// untouched.
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_FOCUS" }, OpenAboutUserFocusExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_FOCUSON" }, OpenAboutUserFocusOnExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_COLLECTION" }, OpenAboutUserCollectionExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_GROUPS" }, OpenAboutUserGroupsExecutor.class);
		//个人信息
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER" }, OpenAboutUserExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_SHARENOTES" }, ShareNotesClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_READTIME" }, ReadTimeClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_SUBRES" }, OpenUserProfileClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_TOPICS" }, UserTopicsHandler.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ABOUTUSER_USAGELOG" }, UsageLogHandler.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ACTIVE_REPOSITORY" }, OpenActiveRepositoryExecutor.class); //打开活动知识库
		addEntry(list, new String[] { "CLIENT_OPEN_NOTICE_LIST" }, OpenNoticeList.class);
		addEntry(list, new String[] { "CLIENT_OPEN_ATTACHMENT" }, AttachmentClient.class);
		// The string repeats the JsClientName value on AttendanceStatisticsExecutor, but the two
		// are written separately, so renaming one does not change the other. Its handle method
		// ignores its content argument and starts AttendanceStatisticsActivity with
		// FLAG_ACTIVITY_NEW_TASK from the activity given to its constructor.
		addEntry(list, new String[] { "CLIENT_OPEN_ATTENDANCE_STATISTICS" }, AttendanceStatisticsExecutor.class); // 打开考勤统计页面
		addEntry(list, new String[] { "CLIENT_OPEN_CHAT" }, OpenChatClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_CHATROOM" }, OpenChatRoomExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_DISCUSS_TASK" }, OpenDiscussTaskExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_CLASSICAL_COURSE" }, OpenClassicalCourseHandler.class);
		addEntry(list, new String[] { "CLIENT_OPEN_CLASSMANAGER" }, OpenClassManagerExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_CONTACTSDEPARTMENT" }, OpenContactsDepartmentExecutor.class); //开启部门信息列表
		addEntry(list, new String[] { "CLIENT_OPEN_CONTACTS" }, OpenContactsHandler.class);
		addEntry(list, new String[] { "CLIENT_OPEN_COURSE_KNOWLEDGE" }, OpenCourseKnowledgeClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_COURSE_CHAPTER" }, OpenCourseChapterExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_COURSE_CHAT" }, OpenCourseChatClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_MYLESSONRES" }, MyLessonResClient.class); //我的课程资源
		addEntry(list, new String[] { "CLIENT_COURSE_SHARED_LIB" }, CourseSharedLibExecutor.class);
		// 发红包
		addEntry(list, new String[] { "CLIENT_SEND_REDPACKET" }, SendRedPacketExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_GROUPLIST" }, OpenGroupListExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_GROUPRES" }, OpenGroupResExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_GROUP_TASK" }, OpenGroupTaskExecutor.class); //打开群任务
		addEntry(list, new String[] { "CLIENT_OPEN_HYNOTE" }, HyNoteClient.class);
		addEntry(list, new String[] { "CLIENT_EDIT_IMAGE" }, EditImageClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_LIVE" }, OpenLiveExecutor.class);//打开直播
		addEntry(list, new String[] { "CLIENT_SUBSCRIPTION_MARKET" }, SubscriptionMarketHandler.class);//打开发现订阅
		// CLIENT_OPEN_NOTE_FOLDER_BYTYPE and CLIENT_OPEN_NOTE_FOLDER on the next line are distinct
		// names with their own classes, each stored in a separate descriptor.
		addEntry(list, new String[] { "CLIENT_OPEN_NOTE_FOLDER_BYTYPE" }, OpenNoteFolderByTypeExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_NOTE_FOLDER" }, OpenNoteFolderExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_NOTICE_BYID" }, OpenNoticeById.class);

		addEntry(list, new String[] { "CLIENT_OPEN_SCHEDULE" }, ScheduleClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_PAY" }, OpenPayExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_WIFIPUNCHCLOCK" }, OpenWifiPunchClockExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_RECENT_USE" }, OpenRecentUseClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_PACKET" }, OpenPacketExecutor.class); // 打开红包界面
		addEntry(list, new String[] { "CLIENT_OPEN_REMIND" }, OpenRemindExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_REPORT_PAGE" }, OpenReportPageExecutor.class);

		//打开资源
		addEntry(list, new String[] { "CLIENT_OPEN_RES" }, OpenResHandler.class);
		addEntry(list, new String[] { "CLIENT_OPEN_MYRES" }, OpenMyResExecutor.class);
		// 开启AI助手
		addEntry(list, new String[] { "CLIENT_OPEN_AIASSISTANT" }, OpenAiAssistantHandler.class);

		addEntry(list, new String[] { "CLIENT_OPEN_SUBS" }, OpenSubsClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_TEACHER_TASK_LIST" }, OpenTeacherTaskList.class);
		addEntry(list, new String[] { "CLIENT_OPEN_TOPIC_FOLDER" }, OpenTopicFolderClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_TOPIC" }, TopicOpenClient.class);
		addEntry(list, new String[] { "CLIENT_OPEN_CLOUD_DISK" }, OpenCloudDiskExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_URL" }, OpenUrlExecutor.class);
		addEntry(list, new String[] { "CLIENT_USER_SUBSCRIBES" }, UserSubscribesExecutor.class);
		addEntry(list, new String[] { "CLIENT_VR_COMPONENT" }, VrComponentExecutor.class);
		addEntry(list, new String[] { "CLIENT_OTHERS_LOGIN" }, OthersLoginExecutor.class);
		addEntry(list, new String[] { "CLIENT_POST_DATAINFO" }, ContactPickClient.class);
		addEntry(list, new String[] { "CLIENT_WEB_PPTLIFECYCLE" }, PptLifecycleClient.class);
		addEntry(list, new String[] { "CLIENT_PREVIEW_IMAGES" }, PreviewImagesExecutor.class);

		addEntry(list, new String[] { "CLIENT_PROJECTOR_FILE" }, ProjectorFileHandler.class);
		addEntry(list, new String[] { "CLIENT_BEGIN_PROJECTOR" }, BeginProjectorExecutor.class);
		addEntry(list, new String[] { "CLIENT_STOP_PROJECTOR" }, StopProjectorExecutor.class);
		addEntry(list, new String[] { "CLIENT_READ_BOOK" }, ReadBookExecutor.class); // 阅读电子书
		addEntry(list, new String[] { "CLIENT_PHOTO_OCR" }, OcrClient.class);
		addEntry(list, new String[] { "CLIENT_REFRESH_CERTIFY_STATUS" }, RefreshCertifyStatusExecutor.class);

		addEntry(list, new String[] { "CLIENT_UPDATE_NOTICE_LIST" }, UpdateNoticeListExecutor.class);
		addEntry(list, new String[] { "CLIENT_REMOVE_RES" }, RemoveResourceClient.class);

		addEntry(list, new String[] { "CLIENT_REPLY_MINE" }, ReplyMineExecutor.class);
		addEntry(list, new String[] { "CLIENT_RESCOMMENT_EDIT" }, ResCommentEditExecutor.class);
		addEntry(list, new String[] { "CLIENT_RES_RECENTLY" }, ResRecentlyHandler.class);
		addEntry(list, new String[] { "CLIENT_RES_SUBSCRIPTION_STATUS" }, ResSubscriptionStatusExecutor.class);
		// The three RICHEIDTOR names pass into their descriptors unchanged, so each is stored in
		// exactly the spelling given here.
		addEntry(list, new String[] { "CLIENT_RICHEIDTOR_CREATE" }, RichEditorCreateHandler.class);
		addEntry(list, new String[] { "CLIENT_RICHEIDTOR_EDIT_DONE" }, RichEditorEditDoneHandler.class);
		addEntry(list, new String[] { "CLIENT_RICHEIDTOR_EDIT_MENU" }, RichEditMenuClient.class);

		addEntry(list, new String[] { "CLIENT_BARCODE_SCANNER" }, BarcodeScannerClient.class);

		//投屏控制
		addEntry(list, new String[] { "CLIENT_SCREEN_CAST_CONTROL" }, ScreenCastControlClient.class);
		addEntry(list, new String[] { "CLIENT_SCREEN_CAST_EVENT" }, ScreenCastEventClient.class);
		// The trailing comma inside the array initializer is legal Java and adds no element. This
		// call still passes a one-element array, just like its neighbours.
		addEntry(list, new String[] { "CLIENT_SCREEN_CAST_STATUS_CHANGED", }, ScreenCastStatusChangedExecutor.class);
		addEntry(list, new String[] { "CLIENT_SCREEN_CAST_STATUS" }, ScreenCastStatusExecutor.class);
		addEntry(list, new String[] { "CLIENT_SCREEN_LOCK" }, ScreenLockExecutor.class);
		// This entry and the next start with COURSE_. addEntry places no rule on prefixes, so
		// these names are stored and ordered like every other entry.
		addEntry(list, new String[] { "COURSE_START_PROJECTOR" }, CourseStartProjectorExecutor.class);
		addEntry(list, new String[] { "COURSE_STOP_PROJECTOR" }, CourseStopProjectorExecutor.class);
		//打开录屏控制页面
		addEntry(list, new String[] { "CLIENT_SCREEN_RECORDER" }, ScreenRecorderClient.class);
		//开启或停止录屏
		addEntry(list, new String[] { "CLIENT_SCREEN_RECORDER_STATUS" }, ScreenRecorderStatusClient.class);
		addEntry(list, new String[] { "CLIENT_SHAKE_STATUS" }, ShakeStatusExecutor.class);
		addEntry(list, new String[] { "CLIENT_SEGMENT_CONTROL" }, SegmentControlHandler.class);
		addEntry(list, new String[] { "CLIENT_LESSON_CHOOSECHPATER" }, LessonChooseChapterExecutor.class);
		addEntry(list, new String[] { "CLIENT_SELECT_NOTE" }, SelectNoteExecutor.class);
		addEntry(list, new String[] { "CLIENT_SELECT_RES" }, SelectResExecutor.class);//选择资源
		addEntry(list, new String[] { "CLIENT_USER_SUBJECTS" }, UserSubjectsClient.class);
		//发送工作
		addEntry(list, new String[] { "CLIENT_SEND_AFFAIR" }, SendAffairExecutor.class);
		addEntry(list, new String[] { "CLIENT_SENSOR_VIBRATOR" }, VibratorClient.class);
		addEntry(list, new String[] { "CLIENT_SHOW_CUSTOM_KEYBOARD" }, CustomKeyboardClient.class); // 显示自定义输入键盘
		addEntry(list, new String[] { "CLIENT_SHOW_CUSTOMER_DIALOG" }, ShowCustomerDialogExecutor.class);
		addEntry(list, new String[] { "CLIENT_IMPORT_TO_COURSE" }, ImportToCourseExecutor.class);
		addEntry(list, new String[] { "CLIENT_SHOW_KEYBOARD" }, ShowKeyboardExecutor.class);
		addEntry(list, new String[] { "CLIENT_SHOW_MESSAGE" }, ShowMessageHandler.class);
		addEntry(list, new String[] { "CLIENT_SHOW_PETAL" }, PetalHandler.class);

		addEntry(list, new String[] { "CLIENT_CUSTOM_TOPBTN" }, CustomTopBtnExecutor.class);
		
		addEntry(list, new String[] { "CLIENT_SNAPSHOT" }, SnapshotClient.class);
		// ZHUANTI_TURN_PAGE is another name without the CLIENT_ prefix. It is accepted on the same
		// terms, because only emptiness of the array and the class type are checked.
		addEntry(list, new String[] { "ZHUANTI_TURN_PAGE" }, ZhuantiTurnPage.class);

		addEntry(list, new String[] { "CLIENT_SPEECH_RECOGNIZER" }, SpeechRecognizerClient.class);
		addEntry(list, new String[] { "CLIENT_SPEED_LESSON_AUDIO_STATUS" }, SpeedLessonAudioStatusClient.class);
		addEntry(list, new String[] { "CLIENT_STUDENT_SHOW" }, StudentShowExecutor.class);
		addEntry(list, new String[] { "CLIENT_TRANSFER_INFO" }, TransferInfoExecutor.class);
		//开启悬浮球
		addEntry(list, new String[] { "CLIENT_OPEN_FLOAT" }, OpenFloatClient.class);
		addEntry(list, new String[] { "CLIENT_RES_PUBLISH" }, ForwardResourceClient.class);
		addEntry(list, new String[] { "CLIENT_SUBSCRIBE_RES" }, SubscribeResClient.class);

		addEntry(list, new String[] { "CLIENT_CHANGE_OVERLAY_EVENT" }, ChangeOverlayEventExecutor.class);
		addEntry(list, new String[] { "CLIENT_SYNC_RECENT_USE" }, SyncRecentUseExecutor.class);
		addEntry(list, new String[] { "CLIENT_THIRD_LOGIN" }, ThirdLoginHandler.class);
		addEntry(list, new String[] { "CLIENT_TOOLBAR_COLOR" }, ToolbarColorExecutor.class);
		addEntry(list, new String[] { "CLIENT_TOOLBAR_TYPE" }, ToolbarTypeExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_GROUP" }, OpenGroupClient.class); //开启班群或群组列表
		addEntry(list, new String[] { "CLIENT_TRIGGER_REPLY_INPUT" }, TriggerReplyInputExecutor.class);
		addEntry(list, new String[] { "CLIENT_TOP_RECENT_RECORD" }, TopRecentRecordExecutor.class);
		addEntry(list, new String[] { "CLIENT_UPDATE_RESOURCE" }, UpdateResourceClient.class);
		addEntry(list, new String[] { "CLIENT_PROXY_UPLOADFILE" }, ProxyUploadFileExecutor.class);
		addEntry(list, new String[] { "CLIENT_GET_USERINFO" }, GetUserInfoExecutor.class);
		addEntry(list, new String[] { "CLIENT_OPEN_USERINFO" }, OpenUserInfoExecutor.class);

		addEntry(list, new String[] { "CLIENT_VIDEO_PLAYER_EXTEND" }, VideoPlayerExtendHandler.class);
		addEntry(list, new String[] { "CLIENT_VIDEO_PLAYER" }, VideoPlayerHandler.class);
		addEntry(list, new String[] { "CLIENT_VOICE_LIVE_CHECK" }, VoiceLiveCheckHandler.class);
		// CLIENT_VOICE_LIVE_CONTROL maps to VoiceLiveControlExecutor, while the separate string
		// CLIENT_CONTROL_VOICE_LIVE registered earlier maps to VoiceLiveControl. The words are the
		// same but in a different order, so each name gets its own entry and class.
		addEntry(list, new String[] { "CLIENT_VOICE_LIVE_CONTROL" }, VoiceLiveControlExecutor.class);
		addEntry(list, new String[] { "CLIENT_VOICE_LIVE_STATUS" }, VoiceLiveStatusClient.class);
		addEntry(list, new String[] { "CLIENT_VOICE_RECORD" }, VoiceRecordClient.class);
		addEntry(list, new String[] { "CLIENT_VOLUME_CONTROL" }, VolumeControlBridge.class);

		addEntry(list, new String[] { "CLIENT_SHOW_FLOAT_BALL" }, FloatBallClient.class);
		addEntry(list, new String[] { "CLIENT_SCREEN_STATE" }, ScreenStateExecutor.class);
		addEntry(list, new String[] { "CLIENT_FULL_SCREEN" }, FullScreenExecutor.class);
		addEntry(list, new String[] { "CLIENT_WEB_LIFECYCLE" }, WebLifecycleExecutor.class);
		addEntry(list, new String[] { "CLIENT_TOOLBAR_TITLE" }, ToolbarTitleExecutor.class);
		//写笔记
		addEntry(list, new String[] { "CLIENT_WRITE_NOTE_COMMON" }, WriteNoteClient.class);
		// This sits between two entries that carry the same descriptive comment. Those two
		// register different names, CLIENT_WRITE_NOTE_COMMON and CLIENT_WRITE_READNOTE, with
		// different classes, so they are separate descriptors.
		addEntry(list, new String[] { "CLIENT_WRITE_TEACH_PLAN" }, TeachPlanWriteClient.class);
		//写笔记
		addEntry(list, new String[] { "CLIENT_WRITE_READNOTE" }, NoteWriteClient.class);
	}
}
