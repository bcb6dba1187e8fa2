/*
 * Holds the string route keys, one per screen, that navigation code looks up to open activities
 * and fragments. Every value has the shape "/group/kind/Name". The group is the first segment:
 * "app" for the first block and "recordereditor" for the second, which matches
 * RECORDER_EDITOR_GROUP. The class has only constants, so nothing needs to be created or called in
 * any order.
 */
package app.route;

/**
 * Every field is a static final String literal, so Java copies the value into each class that uses
 * it. Changing a value means recompiling those classes too, or they keep the old string.
 */
public class RoutePaths {

    /**
     * -------------------------------------------App模块------------------------------------------------------
     */
    public static final String SPLASH_ACTIVITY = "/app/activity/SplashActivity";
    /**
     * Each value must stay distinct from every other, since two screens sharing one string could
     * no longer be told apart by the lookup.
     */
    public static final String LOGIN_ACTIVITY = "/app/activity/LoginActivity";
    public static final String MAIN_ACTIVITY = "/app/activity/MainActivity";
    /**
     * The two fragment routes use "module" as the middle segment instead of "activity". Their
     * group segment is still "app".
     */
    public static final String HOME_FRAGMENT = "/app/module/HomeFragment";
    public static final String PROFILE_FRAGMENT = "/app/module/ProfileFragment";
    public static final String MAILBOX_ACTIVITY = "/app/activity/MailboxActivity";
    public static final String LANGUAGE_CHANGE_ACTIVITY = "/app/activity/LanguageChangeActivity";
    public static final String RECORDING_CHANGE_ACTIVITY = "/app/activity/RecordingChangeActivity";
    public static final String CLEAR_CACHE_ACTIVITY = "/app/activity/ClearCacheActivity";
    public static final String DEBUGGING_ACTIVITY = "/app/activity/DebuggingActivity";
    public static final String WEB_VIEW_ACTIVITY = "/app/activity/WebViewActivity";
    public static final String FEEDBACK_ACTIVITY = "/app/activity/FeedbackActivity";
    public static final String UPDATE_ACTIVITY = "/app/activity/UpdateActivity";


    /**
     * -------------------------------------------recordereditor模块------------------------------------------------------
     */
   public static final String RECORDER_EDITOR_GROUP = "recordereditor";
    /**
     * Every route in this block begins with "/recordereditor/", the same text as
     * RECORDER_EDITOR_GROUP, so a new entry here needs that same first segment to belong to the
     * group.
     */
    public static final String DRAW_NOTE_ACTIVITY = "/recordereditor/activity/DrawNoteActivity";
    public static final String FOLDER_DETAIL_ACTIVITY = "/recordereditor/activity/FolderDetailActivity";
    /**
     * The last segment here is "HelperWebview", without the "Activity" suffix the other names
     * carry. The string has to be copied exactly rather than rebuilt from the naming pattern.
     */
    public static final String HELPER_WEBVIEW_ACTIVITY = "/recordereditor/activity/HelperWebview";
    public static final String HISTORY_MANAGEMENT_ACTIVITY = "/recordereditor/activity/HistoryManagementActivity";
    public static final String WORD_MANAGE_ACTIVITY = "/recordereditor/activity/WordManageActivity";
    public static final String GESTURE_HELP_ACTIVITY = "/recordereditor/activity/GestureHelpActivity";
    public static final String SYNC_DRAW_BOARD_MANAGE_ACTIVITY = "/recordereditor/activity/SyncDrawBoardManageActivity";
    public static final String SYNC_DRAW_BOARD_ACTIVITY = "/recordereditor/activity/SyncDrawBoardActivity";
    public static final String IMAGE_EDIT_ACTIVITY = "/recordereditor/activity/ImageEditActivity";
    public static final String SYNC_CLASS_ACTIVITY = "/recordereditor/activity/SyncClassActivity";
    public static final String NOTE_RESOURCE_ACTIVITY = "/recordereditor/activity/NoteResourceActivity";
    public static final String NEW_NOTE_ACTIVITY = "/recordereditor/activity/NewNoteActivity";
    public static final String GPS_ACTIVITY = "/recordereditor/activity/GpsActivity";
    public static final String NOTE_DETAIL_ACTIVITY = "/recordereditor/activity/NoteDetailActivity";
    public static final String SELECT_NOTE_TYPE_ACTIVITY = "/recordereditor/activity/SelectNoteTypeActivity";
    /**
     * COMMENT_ACTIVITY, COMMENT_PAGE_ACTIVITY and COMMENT_ACTIVITY_BA are three separate strings
     * leading to three separate targets, even though their names are close.
     */
    public static final String COMMENT_ACTIVITY = "/recordereditor/activity/CommentActivity";
    public static final String RECORDER_EDITOR_ACTIVITY = "/recordereditor/activity/RecorderEditorActivity";
    public static final String COMMENT_TEMPLATE_ACTIVITY = "/recordereditor/activity/CommentTemplateActivity";
    public static final String PLAYER_ACTIVITY = "/recordereditor/activity/PlayerActivity";
    public static final String SEARCH_ACTIVITY = "/recordereditor/activity/SearchActivity";
    public static final String CALENDAR_RANGE_ACTIVITY = "/recordereditor/activity/CalendarRangeActivity";
    public static final String NOTE_LIST_ACTIVITY = "/recordereditor/activity/NoteListActivity";
    public static final String COMMENT_PAGE_ACTIVITY = "/recordereditor/activity/CommentPageActivity";
    public static final String TRANSITION_ACTIVITY = "/recordereditor/activity/TransitionActivity";
    public static final String VIEW_SOURCE_WEB_ACTIVITY = "/recordereditor/activity/ViewSourceWebActivity";
    public static final String NET_RESOURCE_ACTIVITY = "/recordereditor/activity/NetResourceActivity";
    public static final String WEB_PAGE_ACTIVITY = "/recordereditor/activity/WebPageActivity";
    public static final String MAJOR_RESOURCE_ACTIVITY = "/recordereditor/activity/MajorResourceActivity";
    public static final String SUBJECT_RESOURCE_ACTIVITY = "/recordereditor/activity/SubjectResourceActivity";
    public static final String PLAY_VIDEO_ACTIVITY = "/recordereditor/activity/PlayVideoActivity";
    public static final String VIEW_IMAGE_ACTIVITY = "/recordereditor/activity/ViewImageActivity";
    public static final String COMMENT_ACTIVITY_BA = "/recordereditor/activity/CommentActivityBa";

}
