/*
 * Holds intent and bundle keys and the int codes passed with them. Several keys share one string:
 * ARG_FROM, EXTRA_FROM and KEY_FROM are all "from", so they read and write the same extra. Codes
 * are only unique within their group. TYPE_CLASS_NOTE, MODE_BACK_TO_MAIN, CHOOSE_MODE_SINGLE and
 * ACTION_SILENT all equal 1, so a value only has meaning next to the key it came with.
 */
package app.mobile.main.common;

/**
 * Keys and values that screens hand each other in intents and bundles.
 */
public class AppConstants {

    // Keys
    public static final String ARG_FROM = "from";
    /**
     * The same "mode" string as KEY_MODE, so the two name one extra.
     */
    public static final String ARG_MODE = "mode";
    /**
     * The only key here with the string "target".
     */
    public static final String ARG_TARGET = "target";
    public static final String EXTRA_CHAT_MODE = "chatMode";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTE_TYPE = "noteType";
    /**
     * Equal to KEY_SOURCE; either constant reads the same extra.
     */
    public static final String EXTRA_SOURCE = "source";
    /**
     * The same "contentType" string as KEY_CONTENT_TYPE.
     */
    public static final String EXTRA_TYPE = "contentType";
    public static final String KEY_ACTION = "action";
    public static final String KEY_CHOOSE_TYPE = "chooseType";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_FROM = "from";
    public static final String KEY_MODE = "mode";
    public static final String KEY_SELECT_MODE = "selectMode";
    public static final String KEY_SOURCE = "source";
    public static final String RELATE_TYPE = "relateType";
    public static final String SOURCE_FROM = "sourceFrom";
    public static final String b_video = "b_video";

    // Where a screen was opened from
    public static final int FROM_DEFAULT = 0;
    /**
     * The FROM_ codes run from 0 to 25 without gaps, so each one is distinct within this group.
     */
    public static final int FROM_CHAT = 1;
    public static final int FROM_CHAT_ATTACH = 2;
    public static final int FROM_CLASS_MEMBER = 3;
    public static final int FROM_COURSE = 4;
    public static final int FROM_COURSE_CHAT = 5;
    public static final int FROM_COURSE_FORWARD = 6;
    public static final int FROM_COURSE_WEB = 7;
    public static final int FROM_DYNAMIC = 8;
    public static final int FROM_FORWARD = 9;
    public static final int FROM_GROUP = 10;
    public static final int FROM_HOME_GROUP = 11;
    public static final int FROM_LESSON_PLAN = 12;
    public static final int FROM_LIVE = 13;
    public static final int FROM_NOTE_HOME = 14;
    public static final int FROM_NOTE_SYNC = 15;
    public static final int FROM_NOTICE = 16;
    public static final int FROM_NOTICE_LIST = 17;
    public static final int FROM_PERSONAL = 18;
    public static final int FROM_READ_ONLY = 19;
    public static final int FROM_RECYCLE_BIN = 20;
    public static final int FROM_REPLY_NOTICE = 21;
    public static final int FROM_SELECT_CHAT = 22;
    public static final int FROM_SELECT_CONTACTS = 23;
    public static final int FROM_TEACH_PLAN = 24;
    public static final int FROM_WEB_CLIENT = 25;
    /**
     * These continue the same sequence up to 34, so none of them equals a FROM_ value.
     */
    public static final int CHAT_FROM = 26;
    public static final int UPLOAD_FROM_NOTE = 27;
    public static final int ATTACHMENT_NOTE = 28;
    public static final int SOURCE_COURSE_CHAT = 29;
    public static final int SOURCE_GROUP_CHAT = 30;
    public static final int SOURCE_PRIVATE_CHAT = 31;
    public static final int VALUE_CHAT = 32;
    public static final int VALUE_SOURCE = 33;
    public static final int b_video_webLiveReview = 34;

    // Kinds of note content
    public static final int TYPE_CLASS_NOTE = 1;
    /**
     * The note content kinds run from 1 to 19 and overlap the MODE_ and CHOOSE_MODE_ values, so
     * always check which key carried the number.
     */
    public static final int TYPE_COURSE_NOTE = 2;
    public static final int TYPE_COURSE_PLAN = 3;
    public static final int TYPE_EXTERNAL_EDIT = 4;
    public static final int TYPE_GROUP_NOTE = 5;
    public static final int TYPE_LESSON_PLAN = 6;
    public static final int TYPE_MY_NOTE = 7;
    public static final int TYPE_NOTEBOOK = 8;
    public static final int TYPE_NOTE_SYNC = 9;
    public static final int TYPE_PLAN_DETAIL = 10;
    public static final int TYPE_PLAN_LIST = 11;
    public static final int TYPE_PLAN_SUBMIT = 12;
    public static final int TYPE_PREVIEW = 13;
    public static final int TYPE_READ_NOTE = 14;
    public static final int TYPE_READ_ONLY = 15;
    public static final int TYPE_SHARED = 16;
    public static final int TYPE_SHARED_NOTEBOOK = 17;
    public static final int TYPE_SYNC_NOTE = 18;
    public static final int TYPE_TEACH_PLAN = 19;

    // Modes and actions
    public static final int MODE_BACK_TO_MAIN = 1;
    /**
     * The modes run from 1 to 11, with the NOTE_MODE_ values taking 9 to 11.
     */
    public static final int MODE_FORWARD = 2;
    public static final int MODE_FORWARD_MESSAGE = 3;
    public static final int MODE_HISTORY = 4;
    public static final int MODE_LOCATE = 5;
    public static final int MODE_MULTI_SELECT = 6;
    public static final int MODE_SEND_NOTICE = 7;
    public static final int MODE_TEXT_EDIT = 8;
    public static final int NOTE_MODE_FOLDER = 9;
    public static final int NOTE_MODE_LIST = 10;
    public static final int NOTE_MODE_SEARCH = 11;
    /**
     * The choose modes restart at 1, so they overlap MODE_BACK_TO_MAIN, MODE_FORWARD and
     * MODE_FORWARD_MESSAGE.
     */
    public static final int CHOOSE_MODE_SINGLE = 1;
    public static final int CHOOSE_MODE_MULTIPLE = 2;
    public static final int CHOOSE_MODE_DEPT = 3;
    public static final int CHOOSE_TYPE_PERSON = 1;
    public static final int ACTION_SILENT = 1;
}
