/*
 * Runs the chat screen for a course group on top of ChattingActivity. onCreate reads a
 * ChatCourseInfo from the intent into a static field, joins the IM group if needed, loads group
 * and class details, and starts a loader that asks the server whether a class session is open. The
 * loader's answer decides what happens next: a PptFragment or ProjectorFragment is embedded in
 * ppt_container, StudentPPTActivity is started, or a lesson page opens in a web viewer. Teacher
 * status and the group's feedback settings drive the screen-cast controller and the right button.
 * The flags isScreenCasting, isExiting, isCourseOpen and the static exitedCourseIds are shared by
 * the loader callbacks, back handling, the app foreground/background listener and removeFragment.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseProjectorScreenInfo;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttCourseInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.StudentPPTActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.live.LiveDragLayout;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.task.TaskCallback2;
import app.common.util.DensityUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.lib.base.ActivityVisibilityListener;
import app.client.common.context.AppRuntime;
import app.core.lib.base.AppStateListener;
import app.main.base.net.ApiClient;
import app.client.common.net.request.RequestConverter;
import app.base.common.input.DialogHelper;
import app.base.util.SignUtils;
import app.main.course.CourseApiService;
import app.main.course.launcher.AppLauncher;
import app.main.course.launcher.popup.ClazzListPopup;
import app.main.course.net.HostConfig;
import core.app.lib.common.url.ClassUrlFactory;
import app.net.ApiUrls;
import app.main.mobile.chat.activity.CourseMemberActivity;
import app.main.mobile.chat.activity.CourseResourceActivity;
import app.main.mobile.chat.event.CastStateEvent;
import app.main.mobile.chat.event.CourseAssociateEvent;
import app.main.mobile.chat.event.LessonActiveEvent;
import app.main.mobile.chat.event.SilentEvent;
import app.main.mobile.chat.event.StuFeedbackEvent;
import app.main.mobile.chat.group.CourseInfoLoader;
import app.main.mobile.chat.group.GroupChatManager;
import app.chat.group.GroupHelper;
import app.chat.group.GroupInfoManager;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import app.main.mobile.chat.popup.CourseActionPopup;
import app.main.mobile.chat.util.ActiveCourseRegistry;
import app.mobile.main.chat.util.ChatTipMessageFactory;
import app.resource.CourseLauncher;
import app.main.mobile.clazz.repo.ClazzRepository;
import app.mobile.main.common.AppConstants;
import app.main.mobile.course.CourseDetailLauncher;
import app.main.mobile.course.data.CourseDataRepository;
import app.main.mobile.course.ui.PptFragment;
import app.main.mobile.course.ui.ProjectorFragment;
import app.main.mobile.course.ui.SyncPptFragment;
import app.common.app.ActivityLauncher;
import app.note.upload.PrefUtils;
import app.main.mobile.topic.folder.FolderNavigator;
import app.topic.editor.MessageForwarder;
import app.main.mobile.course.api.CourseApi;
import app.main.mobile.web.api.UrlBuilder;
import app.core.mobile.study.browser.WebLauncher;
import account.callback.AccountLoginCallback;
import app.main.study.cast.helper.ScreenCastHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.main.widget.popup.PopupManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程聊天
 */
public class CourseChatActivity extends ChattingActivity {
    /**
     * Shared by every instance because it is static; onCreate overwrites it from the
     * "chatCourseInfo" extra, and it may be null. Later loads change it in place, through
     * setIsTeacher, setCourseid, setTeacherfactor and setCoursename, so it is the one source for
     * the teacher flag.
     */
    public static ChatCourseInfo currentCourseInfo;
    /**
     * Sender id of the synthetic course contact. getContactPerson returns courseUserContact for
     * it, and buildAttachMessage uses it as the sender of imported attachment messages.
     */
    public static final String COURSE_USER_ID = "course_user_id";// 课程对象的userId
    /**
     * Single loader id for the open-class request. applyCourseLoader destroys any loader with this
     * id before creating one, so at most one such request runs.
     */
    public static final int LOADER_ID_COURSE_INFO = 32787;
    /**
     * The group id is appended to this prefix to form the preference key. A stored value of 1 is
     * read as silent mode being on.
     */
    public static final String SP_SILENT_STATUS_PREFIX = "sp_course_slient_status_";
    /**
     * Static, so it holds its value across instances. It is set in setupGroup from
     * GroupInfoManager.isCourseGroup and decides the title text, the detail-button target, the
     * count-view route and which attachment items this class handles.
     */
    public static boolean isCourseGroup = false;
    /**
     * Sentinel returned by the join task in initChatHelper when no join was needed or the join
     * succeeded. It is kept apart from the IM error codes that the same task returns on failure.
     */
    public static final int ERROR_CODE_NONE = -100;
    /**
     * Static set of chatCourseId values the user has left through onLiveChoice(false, ...). A
     * student whose session id is in this set gets no automatic PPT and sends no enter or exit
     * commands. openLessonActive clears the set.
     */
    public static Set<Integer> exitedCourseIds = new HashSet<>();

    /**
     * Set to true when a PptFragment or ProjectorFragment is added to ppt_container;
     * removeFragment resets it. While it is true, onLoadFinished adds no second fragment, and back
     * and pause ask for confirmation first.
     */
    public boolean isScreenCasting = false;
    /**
     * removeFragment sets it to true, and a plain back press resets it. While it is true, onCreate
     * does not start the open-class loader, and students skip handleLiveData.
     */
    public boolean isExiting = false;
    /**
     * Mirrors whether the last open-class response had getIsbegins() == 1. It gates the enter and
     * exit commands sent when the app changes visibility.
     */
    public boolean isCourseOpen = false;
    /**
     * Comes from the "openMission" extra. It lets a student see the PPT even after leaving that
     * session. onBackground clears it when the session is not open.
     */
    public boolean isMissionOpened = false;
    /**
     * Set by openLessonActive and consumed once by onLoadFinished, which then takes the lesson
     * branch.
     */
    public boolean isLessonOpened = false;

    /**
     * Set when the user confirms a restart in onChatPaused. The next removeFragment clears it and
     * opens the sync-PPT page.
     */
    public boolean pendingPpt = false;
    /**
     * Fragment last added to ppt_container. removeLastAtMe and onChatPaused cast it to
     * ProjectorFragment.
     */
    public Fragment currentFragment;

    /**
     * Synthetic contact shown for COURSE_USER_ID messages; it takes its name and picture from the
     * course info.
     */
    public ContactPersonInfo courseUserContact; // 课程对象

    public CourseInfoLoader courseInfoFetcher;

    /**
     * Session id (getBsid) of the open class. onLiveChoice adds it to exitedCourseIds.
     */
    public int chatCourseId;

    /**
     * Lesson activity from the last LessonActiveEvent; openCourseWeb uses it to build a URL.
     */
    public AttChatCourse lessonActiveCourse; // 课堂活动信息

    /**
     * Feedback id from the group chat info or from a StuFeedbackEvent. Together with feedbackFlag
     * it goes to isTeacherInCourse, which is true only when the id is non-empty, the flag is true
     * and the user is a teacher.
     */
    public String feedbackKey;
    public boolean feedbackFlag;
    /**
     * Stays 0 until isBluetoothHeadsetConnected records the start time. The non-zero value then
     * blocks a second start notification and goes with every cast operation.
     */
    public long castStartTime = 0L;
    /**
     * Taken from the group chat info only while it is still 0, so the first known cast id is kept.
     */
    public long screenCastId;
    /**
     * Last state passed to setCastState while the manager's cast type is 1 and the user is a
     * teacher.
     */
    public int castType;
    public View pptContainer;
    public Button actionButton;
    public LiveDragLayout liveDragLayout;
    /**
     * pptTouchListener reads it and acts only at 1; isScreenCastActive returns it.
     */
    public int screenMode;
    public int pendingScreenMode;
    public int[] landscapeSize;
    public int[] portraitSize;
    public int liveStatus;
    public LiveParams liveParams;
    public Clazz currentClazz;
    public CourseDataRepository courseDataViewModel;
    public GroupChatManager gearManager;
    /**
     * Courses linked to this chat other than the current one, rebuilt by refreshAtMeList. The
     * count view uses its size to choose where to go.
     */
    public List<Course> courseList;//关联课程列表

    /**
     * Sets the initial screen modes, the two size pairs (480x640 and 360x480), no live parameters,
     * cast type 0, and an empty linked-course list.
     */
    public CourseChatActivity() {
        screenMode = 0;
        pendingScreenMode = 1;
        landscapeSize = new int[]{480, 640};
        portraitSize = new int[]{360, 480};

        liveParams = null;
        castType = 0;
        courseList = new ArrayList<>();
    }

    /**
     * Registered in onCreate and removed in onDestroy. Each time the whole app becomes visible or
     * hidden, it tells the group that this student entered or left the class.
     */
    public AppStateListener lifecycleCallbacks = new ActivityVisibilityListener() {
        @Override
        public void onForeground(Activity activity) {
            // Sends CMD_ENTER_INTO_COURSE only for a student whose session is open and whose
            // current session id has not been left.
            if (currentCourseInfo != null && !currentCourseInfo.isTeacher() && !exitedCourseIds.contains(chatCourseId) && isCourseOpen)
                showAttachmentPicker();
        }

        @Override
        public void onBackground(Activity activity) {
            // Under the same conditions as onForeground it sends CMD_EXIT_COURSE. Otherwise it
            // drops isMissionOpened, so later sessions that the user left stay hidden.
            if (currentCourseInfo != null && !currentCourseInfo.isTeacher() && !exitedCourseIds.contains(chatCourseId) && isCourseOpen)
                fetchMeetingAttachment();
            else if (isMissionOpened)
                isMissionOpened = false;
        }
    };

    /**
     * Consumes only ACTION_DOWN on ppt_container while screenMode is 1, and calls
     * checkRecordAudioPermission. All other touches return false, so the view handles them
     * normally.
     */
    public View.OnTouchListener pptTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && v == pptContainer && screenMode == 1) {
                checkRecordAudioPermission();
                return true;
            }
            return false;
        }
    };

    /**
     * Added by setCastState(2). It hides the cast controller while isFullScreen is true, shows it
     * otherwise, and returns false.
     */
    public DialogHelper.KeyboardListener screenCastCallback = new DialogHelper.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isFullScreen, int mode) {
            if (isFullScreen) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Runs on the loader's background thread and turns the raw response into a status and an
     * OpenClassInfo. For example, {"status":1,"data":{...}} gives status 1 with parsed data, while
     * {"status":0} gives status 0 and no data. A JSONException leaves the result as the loader set
     * it.
     */
    public class OpenClassCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            try {
                String strJson = result.getRawData();
                // A failed request has no answer to read; its status stays 0.
                if (strJson == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(strJson);
                // optInt returns 0 when "status" is missing or not a number, so such a response
                // counts as not open.
                int status = jsonObject.optInt("status");
                if (status == 1) {
                    // A status of 1 with no "data" object still reports status 1 with null data;
                    // onLoadFinished treats that as no open session.
                    JSONObject obj = jsonObject.optJSONObject("data");
                    if (obj != null)
                        result.setData((OpenClassInfo) JsonParser.get().fromJson(obj.toString(), OpenClassInfo.class));
                }
                result.setStatus(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * onCreateLoader wraps the args, whose "apiUrl" comes from applyCourseLoader, in a DataLoader
     * with the JSON listener. onLoadFinished turns the parsed session into UI.
     */
    public final class CourseLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is destroyed before the result is handled, so the next applyCourseLoader
            // with the same id sends a fresh request instead of getting this result again.
            int status = data.getStatus();
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (status == 1) {
                // The user counts as the session teacher when this puid equals
                // openClassInfo.getUid().
                String uid = AccountManager.getInstance().getAccount().getPuid();
                OpenClassInfo openClassInfo = (OpenClassInfo) data.getData();
                // Status 1 with no data means no session. A pending lesson is then opened as a web
                // page in student mode, and isLessonOpened is consumed.
                if (openClassInfo == null) {
                    isCourseOpen = false;
                    if (isLessonOpened && lessonActiveCourse != null) {
                        isLessonOpened = false;
                        openCourseWeb(lessonActiveCourse, false);
                    }
                    return;
                }
                // The session counts as open only when getIsbegins() is exactly 1.
                isCourseOpen = openClassInfo.getIsbegins() == 1;
                FragmentManager fm = getSupportFragmentManager();
                Bundle bundle = new Bundle();
                // The lesson branch runs once after a LessonActiveEvent; the other branch handles
                // a normal entry or a reload.
                if (isLessonOpened) {
                    isLessonOpened = false;

                    if (StringUtils2.isEqual(uid, openClassInfo.getUid())) {// 根据Uid判断是否是老师
                        openCourseWeb(lessonActiveCourse, true);
                    } else if (StringUtils2.isEqual(openClassInfo.getBsid() + "", lessonActiveCourse.getAid())) {

                        // Nothing is added while a fragment is already shown. sxs 0 embeds the PPT
                        // here, and any other value opens StudentPPTActivity with the same ids
                        // plus the chat id and course info.
                        if (!isScreenCasting) {
                            if (openClassInfo.getSxs() == 0) {
                                isScreenCasting = true;
                                chatCourseId = openClassInfo.getBsid();
                                bundle.putInt("", openClassInfo.getBsid());
                                bundle.putInt("", openClassInfo.getSffxs());
                                bundle.putString("clazzid", openClassInfo.getClazzid());
                                bundle.putInt("", openClassInfo.getId());
                                // commitAllowingStateLoss lets the commit go through even when the
                                // async result arrives after the activity's state was saved.
                                currentFragment = PptFragment.newInstance(bundle);
                                fm.beginTransaction()
                                        .add(R.id.ppt_container, currentFragment)
                                        .commitAllowingStateLoss();
                            } else {
                                // In this path isScreenCasting stays false, so a later load can
                                // still decide again.
                                Intent intent = new Intent(CourseChatActivity.this, StudentPPTActivity.class);
                                intent.putExtra("", openClassInfo.getBsid());
                                intent.putExtra("clazzid", openClassInfo.getClazzid());
                                intent.putExtra("", openClassInfo.getId());
                                intent.putExtra("", openClassInfo.getSffxs());
                                intent.putExtra("toChatUsername", chatId);
                                intent.putExtra("chatCourseInfo", currentCourseInfo);
                                startActivity(intent);
                            }
                            String liveData = openClassInfo.getLiveData();
                            handleLiveData(liveData);
                        }
                    } else {
                        // The lesson belongs to another session, so its page opens in student
                        // mode.
                        openCourseWeb(lessonActiveCourse, false);
                    }
                } else {
                    // Without a lesson event, a fragment is added only when none is shown yet.
                    if (!isScreenCasting) {
                        if (StringUtils2.isEqual(uid, openClassInfo.getUid())) {// 根据Uid判断是否是老师

                            // The teacher gets live data only when getSynLive() is 1.
                            if (openClassInfo.getSynLive() == 1) {
                                String liveData = openClassInfo.getLiveData();
                                handleLiveData(liveData);
                            }

                            // The projector view receives the file path, file type and the sfdp
                            // and sffxs values, packed in a CourseProjectorScreenInfo.
                            CourseProjectorScreenInfo courseProjectorSreenInfo = new CourseProjectorScreenInfo();
                            courseProjectorSreenInfo.setFilepath(openClassInfo.getFilepath());
                            courseProjectorSreenInfo.setFiletype(openClassInfo.getFiletype());
                            courseProjectorSreenInfo.setSfdp(openClassInfo.getSfdp());
                            courseProjectorSreenInfo.setSffxs(openClassInfo.getSffxs());
                            isScreenCasting = true;
                            bundle.putInt("", openClassInfo.getBsid());
                            bundle.putInt("", openClassInfo.getId());
                            bundle.putParcelable("courseProjectorSreenInfo", courseProjectorSreenInfo);
                            currentFragment = ProjectorFragment.newInstance(bundle);
                            fm.beginTransaction()
                                    .add(R.id.ppt_container, currentFragment)
                                    .commitAllowingStateLoss();

                        } else {
                            // The session id is recorded before the exit check so that a later
                            // onLiveChoice adds the right id.
                            chatCourseId = openClassInfo.getBsid();
                            // A student who left this session sees it again only when the activity
                            // was opened with "openMission".
                            if (isMissionOpened || !exitedCourseIds.contains(chatCourseId)) {
                                if (openClassInfo.getSxs() == 0) {
                                    // Live data is skipped while isExiting is set, so a user who
                                    // just left is not drawn back into the live view.
                                    if (openClassInfo.getSynLive() == 1 && !isExiting) {
                                        String liveData = openClassInfo.getLiveData();
                                        handleLiveData(liveData);
                                    }
                                    isScreenCasting = true;
                                    bundle.putInt("", openClassInfo.getBsid());
                                    bundle.putString("clazzid", openClassInfo.getClazzid());
                                    bundle.putInt("", openClassInfo.getId());
                                    bundle.putInt("", openClassInfo.getSffxs());
                                    currentFragment = PptFragment.newInstance(bundle);
                                    fm.beginTransaction()
                                            .add(R.id.ppt_container, currentFragment)
                                            .commitAllowingStateLoss();
                                } else {
                                    Intent intent = new Intent(CourseChatActivity.this, StudentPPTActivity.class);

                                    intent.putExtra("chatCourseInfo", currentCourseInfo);
                                    intent.putExtra("", openClassInfo.getBsid());
                                    intent.putExtra("clazzid", openClassInfo.getClazzid());
                                    intent.putExtra("", openClassInfo.getId());
                                    intent.putExtra("", openClassInfo.getSffxs());
                                    intent.putExtra("toChatUsername", chatId);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            } else {
                // Any status other than 1 marks the session closed and leaves the UI unchanged.
                isCourseOpen = false;
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(CourseChatActivity.this, args);
            loader.setOnCompleteListener(new OpenClassCompleteListener());
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Handles the end-feedback response. When the result is 1 it shows the detail button, hides
     * the right button and posts CastStateEvent(2). If the stored silent flag for the group is 1,
     * it calls setSilentMode(true), and then it finishes the activity. Any other result leaves the
     * screen as it is.
     */
    private void createTipMessage(String json) {
        SimpleData result = JsonParser.get().fromJson(json, SimpleData.class);
        if (result.getResult() == 1) {
            this.detailButton.setVisibility(View.VISIBLE);
            this.rightButton.setVisibility(View.GONE);
            EventBus.getDefault().post(new CastStateEvent(2));

            String key = SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId();
            if (PrefUtils.getInt(this, key, 0) == 1)
                setSilentMode(true);
            this.finish();
        }
    }

    /**
     * Parses a class-info response into a Clazz from the first entry of "data". It reads chatid,
     * bbsid, name and isfiled, takes the first Course from the nested course.data list, and stores
     * isteacher as that course's role. For example,
     * {"data":[{"name":"A","isteacher":1,"course":{"data":[{...}]}}]} gives a Clazz named A whose
     * course has role 1. It returns null for blank input or an empty "data" array. A JSONException
     * after the Clazz is created returns it partly filled.
     */
    public static Clazz getVoiceToTextShowStatus(String json) {
        if (StringUtils2.isBlank(json)) return null;
        Clazz mClazz = null;
        Course course;
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.optJSONArray("data");
            if (arr != null && arr.length() > 0) {
                JSONObject mJsonObject = (JSONObject) arr.get(0);
                mClazz = new Clazz();
                mClazz.id = mJsonObject.optString("");
                mClazz.chatid = mJsonObject.optString("chatid");
                mClazz.bbsid = mJsonObject.optString("bbsid");
                mClazz.name = mJsonObject.optString("name");
                mClazz.isfiled = mJsonObject.optInt("isfiled");
                int isTeacher = mJsonObject.optInt("isteacher");
                JSONObject courseObj = mJsonObject.optJSONObject("course");
                if (courseObj != null) {
                    // optString turns the nested array back into text so that Gson can parse it
                    // with a List<Course> TypeToken.
                    List<Course> courses = (List<Course>) JsonParser.get().fromJson(courseObj.optString("data"), new TypeToken<List<Course>>() {
                    }.getType());
                    if (courses != null && courses.size() > 0) {
                        course = courses.get(0);
                        mClazz.course = course;
                        if (mClazz.course != null) {
                            mClazz.course.role = isTeacher;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mClazz;
    }

    /**
     * Turns the class-role response into a Result whose data is the isteacher value of the first
     * "data" entry. Empty input gives status 0 and no data. Any other input gives status 1, with
     * role 0 when the field is missing or parsing fails. For example, {"data":[{"isteacher":3}]}
     * gives status 1 and data 3.
     */
    private Result buildUidJson(String json) {
        Result result = new Result<>();
        result.setStatus(0);
        if (StringUtils2.isEmpty(json)) {
            return result;
        }
        result.setRawData(json);
        int role = 0;
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.optJSONArray("data");
            // A missing "data" array makes optJSONArray return null, so the call fails and ends in
            // the catch below, which leaves role 0.
            if (array.length() > 0) {
                role = array.optJSONObject(0).optInt("isteacher");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.setData(role);
        result.setStatus(1);
        return result;
    }

    /**
     * Opens ClassTopicDiscussionActivity with the course and class from currentClazz, so
     * mergeClazzCourse must have stored a class first.
     */
    private void clearSavedMessages() {
        Intent intent = new Intent(CourseChatActivity.this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", currentClazz.course);
        bundle.putParcelable("curClazz", currentClazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the exam list page for the course through AppLauncher with type 1; the course id is
     * the only parameter.
     */
    private void finishRecording() {
        AppLauncher.getInstance().open(this, "", 1, String.format("https://mooc1-api.example/exam/phone/publish-list?courseId=%s", currentCourseInfo.courseid));
    }

    /**
     * Opens the grade page of the course and class in WebAppCommonViewer. The URL template gets
     * courseid, classid, 1, the puid, an empty value and 0.
     */
    private void getImageCacheDir() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getGradeUrl(),
                currentCourseInfo.courseid,
                currentCourseInfo.classid, 1,
                AccountManager.getInstance().getAccount().getPuid(), "",
                0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Opens the student work page; the user id and its SignUtils digest are passed as the enc
     * parameter. The homework text view triggers it.
     */
    private void getSavedMessage() {
        String userId = AccountManager.getInstance().getAccount().getPuid();
        String url = String.format("https://mooc1-api.example/work/stu-work?userId=%s&enc=%s", userId, SignUtils.digest(userId + ""));
        WebLauncher.open(CourseChatActivity.this, "", url);
    }

    /**
     * Opens the pre-emptive answer page with the same argument layout as the grade page.
     */
    private void getSavedReplyMessage() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getPreemptiveAnswerUrl(), currentCourseInfo.courseid, currentCourseInfo.classid, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Opens the vote-question page; unlike the other templates, this one gets both the puid and
     * the uid.
     */
    private void getConversation2() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getVoteQuestionUrl(),
                currentCourseInfo.courseid,
                currentCourseInfo.classid, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Opens the select-person page with the grade-page argument layout.
     */
    private void buildGroupInfoJson() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getSelectPersonUrl(), currentCourseInfo.courseid, currentCourseInfo.classid, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Opens the sign-in page with course, class, puid, 1 and 0.
     */
    private void buildFileSourceOptions() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getSignInUrl(),
                currentCourseInfo.courseid,
                currentCourseInfo.classid,
                AccountManager.getInstance().getAccount().getPuid(), 1, 0);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Opens the missions page; this one uses WebAppViewerActivity, not WebAppCommonViewer.
     */
    private void getGroupMemberList() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = ClassUrlFactory.getMissionsUrl(currentCourseInfo.courseid, currentCourseInfo.classid);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Intent intent = new Intent(CourseChatActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Opens the work page built by UrlBuilder through WebLauncher.
     */
    private void buildMemberJsonArray() {
        String url = UrlBuilder.buildWorkUrl(currentCourseInfo.courseid, currentCourseInfo.classid, 1);
        WebLauncher.open(CourseChatActivity.this, "", url);
    }

    /**
     * Opens the vote page; it needs only the course and class ids.
     */
    private void openWebAppViewer() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getVoteUrl(),
                currentCourseInfo.courseid,
                currentCourseInfo.classid);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Builds the extra-info JSON passed to the user profile screen: chat id, course name (empty
     * when there is no course info) and, when the group owner is a known contact, the owner's name
     * and puid. Exceptions are ignored, so any keys added before a failure are still returned.
     */
    private String showCloudDiskSelector() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("chatId", groupInfo.getGroupId());
            obj.put("chatName", currentCourseInfo == null ? "" : currentCourseInfo.getCoursename());
            ContactPersonInfo courseUser = chatHelper2.findContact(groupInfo.getOwnerId());
            if (courseUser != null) {
                obj.put("groupOwner", courseUser.getShowName());
                obj.put("groupOwnerPuid", courseUser.getPuid());
            }
        } catch (Exception e) {
        }
        return obj.toString();
    }

    /**
     * 未加入群组时先加入，再加载群组信息
     */
    private void initChatHelper() {

        // Runs only in course-chat mode; other modes rely on the base class to load the group.
        if (chatMode != AppConstants.FROM_COURSE_CHAT) {
            return;
        }

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The join call blocks, so it runs on the background executor and only when
                // GroupHelper says the user is not yet a member.
                if (!GroupHelper.getInstance(getApplicationContext()).isJoined(chatId)) {
                    try {
                        EMClient.getInstance().groupManager().joinGroup(chatId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // The IM error code is returned so that onPostExecute can react to it on
                        // the main thread.
                        return e.getErrorCode();
                    }
                }
                return ERROR_CODE_NONE;
            }

            @Override
            protected void onPostExecute(Integer errorCode) {
                // Skips all work when the activity is already destroyed, since the result would
                // touch a dead screen.
                if (ImageLoader2.isDestroyed(CourseChatActivity.this)) {
                    return;
                }

                // Error 604 is shown to the user as the group-full toast and closes the screen.
                // Other error codes are ignored, and ERROR_CODE_NONE goes on to load the group.
                if (errorCode.intValue() == 604) {
                    ToastUtils.show(CourseChatActivity.this, "群聊人数已满，无法加入该群聊");
                    CourseChatActivity.this.finish();
                } else if (errorCode.intValue() == ERROR_CODE_NONE) {
                    loadGroupInfo(chatId);
                }
            }
        }.executeOnExecutor(executorService, new Void[0]);
    }

    private void refreshAtMeList() {
        courseDataViewModel.loadRelatedCourses(currentCourseInfo.getChatid()).observe(this, response -> {
            if (response.isSuccess()) {
                Result<List<CourseData>> result = response.data;
                if (result == null || result.getResult() != 1) {
                    return;
                }
                getCourseList().clear();
                List<CourseData> data = result.getData();
                if (!StringUtils2.isEmpty(data)) {
                    for (CourseData courseData : data) {
                        BaseGearBean bean = gearManager.findCourse(courseData.getCourseid());
                        if (bean != null && !StringUtils2.isEqual(bean.id, currentCourseInfo.getCourseid())) {
                            getCourseList().add(bean);
                        }
                    }
                }
            }
        });
    }

    private List getCourseList() {
        return courseList;
    }

    private void initCourseLoader2() {
        if (currentCourseInfo == null || StringUtils2.isEmpty(currentCourseInfo.getClassid())) {
            return;
        }
        ClazzRepository.getInstance(this).loadClazz(currentCourseInfo.getClassid()).observe(this, clazz -> {
            if (clazz == null) {
                String url = ApiUrls.getClazzInfoUrl(this, currentCourseInfo.classid);
                ApiClient.builder().converter(new RequestConverter<Clazz>() {
                    @Override
                    public Clazz convert(ResponseBody value) throws IOException {
                        return getVoiceToTextShowStatus(value.string());
                    }
                }).baseUrl(HostConfig.COURSE_HOST).create(CourseApiService.class).getClazzInfo(url).observe(this, response -> {
                    if (response.isSuccess()) {
                        Clazz data = response.data;
                        if (data != null) {
                            applyClazz(data);
                        }
                    }
                });
            } else {
                mergeClazzCourse(clazz);
                if (currentCourseInfo != null && !currentCourseInfo.isTeacher()) {
                    Course course = clazz.course;
                    if (course != null && (course.role == 1 || course.role == 2 || course.role == 3)) {
                        currentCourseInfo.setIsTeacher(true);
                        setCastState(2);
                    }
                }
            }
        });
    }

    private void loadContactPerson() {
        if (currentCourseInfo == null) {
            return;
        }

        if (!currentCourseInfo.isTeacher()) {
            String contactPersonUrl = ApiUrls.getClazzRoleUrl(this, currentCourseInfo.classid);
            ApiClient.builder().converter(new RequestConverter<Result>() {
                @Override
                public Result convert(ResponseBody value) throws IOException {
                    return buildUidJson(value.string());
                }
            }).baseUrl(HostConfig.COURSE_HOST).create(CourseApi.class).getClazzRole(contactPersonUrl).observe(this, response -> {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        if (response != null && response.data != null) {
                            int isteacher = (Integer) response.data.getData();
                            if (isteacher == 1 || isteacher == 3) { // 老师
                                currentCourseInfo.setIsTeacher(true);
                                setCastState(2);
                                isBluetoothHeadsetConnected();
                            }
                        }
                    } else {
                        response.isError();
                    }
                }
            });
        } else {
            isBluetoothHeadsetConnected();
        }
    }

    private void loadUnreadMessageCount() {
        if (isTeacherInCourse(feedbackKey, feedbackFlag)) {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            manager.notifyCastState(this, chatId, 1, AccountManager.getInstance().getAccount().getPuid(), castStartTime, screenCastId, 0);
            setCastState(1);
        }

    }

    private void isBluetoothHeadsetConnected() {
        if (castStartTime > 0) {
            return;
        }

        if (isTeacherInCourse(feedbackKey, feedbackFlag)) {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            castStartTime = System.currentTimeMillis();
            manager.notifyCastState(this, chatId, 1, AccountManager.getInstance().getAccount().getPuid(), castStartTime, screenCastId, 1);
            setCastState(2);
        }
    }

    private void isWiredHeadsetConnected() {

        if (conversation == null) {
            return;
        }

        String json = conversation.getExtField();

        int type = chatMode;

        boolean hasChatInfo = (type == AppConstants.FROM_COURSE_WEB || type == AppConstants.FROM_COURSE_FORWARD) ? true : false;
        if (StringUtils2.isEmpty(json) || !hasChatInfo) {
            ConversationInfo conversationInfo = new ConversationInfo();
            conversationInfo.setId(chatId);
            conversationInfo.setImageResourse(R.drawable.resource_course_logo);
            conversationInfo.setTitle(currentCourseInfo == null ? "" : currentCourseInfo.getCoursename());
            conversationInfo.setType(11);
            conversationInfo.setChatCourseInfo(currentCourseInfo);

            conversation.setExtField(conversationInfo.toJsonStr());
        }
    }

    private void loadHistoryMessages() {
        AlertDialogBuilder alert = new AlertDialogBuilder(this);
        alert.setMessage(getString(R.string.course_screen_isoversmartcourse)).setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeLastAtMe();
            }
        }).setNegativeButton(R.string.dialog_cancel_button, null);
        alert.show();
    }

    private void markConversationRead() {
        AlertDialogBuilder alert = new AlertDialogBuilder(this);
        alert.setMessage("").setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPlaybackPermission();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        alert.show();
    }

    private void removeForwardedMessages() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getSyncPptUrl(this, currentCourseInfo.getClassid(), currentCourseInfo.getCourseid()));
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.attach_sync_ppt));
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    private void removeLastAtMe() {
        ((ProjectorFragment) currentFragment).closeProjector();
        isCourseOpen = false;
    }

    private void openUploadFileManager() {
        if (groupInfo == null) {
            return;
        }
        GroupChatInfo groupChatInfo = groupInfo.getChatInfo();
        feedbackKey = groupChatInfo.getFeedbackId();
        feedbackFlag = groupChatInfo.isStuFeedback();
        if (screenCastId == 0) {
            screenCastId = groupChatInfo.getCastId();
        }

        openAppSettings();
    }

    private void openAppSettings() {
        if (isTeacherInCourse(feedbackKey, feedbackFlag)) {
            if (isCurrentUserOwner()) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("");
                rightButton.setOnClickListener(this);

                String key = SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId();
                int silentMode = PrefUtils.getInt(this, key, 0);
                if (silentMode == 1) {
                    setSilentMode(false);// 取消静音模式
                }
            }
            setCastState(1);
            isBluetoothHeadsetConnected();
        } else {
            rightButton.setVisibility(View.GONE);
            setCastState(0);
        }
    }

    @Override
    public void checkLiveList() {
        this.attachmentMenu.tipLayout.setVisibility(View.GONE);
        String chatId = this.chatId;
        if (!this.isGroupChat) {
            return;
        }
        if (!ActiveCourseRegistry.dismissedChatIds.contains(chatId)) {
            courseInfoFetcher.loadUnfinished(CourseChatActivity.this, chatId, new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    NoFinishActiveInfo unfinishedInfo = (NoFinishActiveInfo) result;
                    if (unfinishedInfo != null && unfinishedInfo.getCount() > 0) {
                        attachmentMenu.tipLayout.setVisibility(View.VISIBLE);
                        String activeInfo = String.format("您近期有%d个未查看活动，点击查看", unfinishedInfo.getCount());
                        attachmentMenu.tipText.setText(activeInfo);
                        attachmentMenu.tipLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (unfinishedInfo.getCount() == 1) {
                                    LiveParams live = unfinishedInfo.getDescription();
                                    if (live != null && !StringUtils2.isEmpty(live.getViewerName())) {
                                        String description = JsonParser.get().toJson(live);
                                        CourseChatActivity.this.startLive(description);
                                        ContactPersonInfo personInfo = new ContactPersonInfo();
                                        personInfo.setName(live.getUserName());
                                        personInfo.setPic(live.getIconUrl());
                                    } else if (!StringUtils2.isEmpty(unfinishedInfo.getHref())) {
                                        CourseChatActivity.this.openWebPage(unfinishedInfo.getHref(), null, 65348);
                                    }
                                } else {
                                    String url = ApiUrls.getActiveListUrl(CourseChatActivity.this.chatId, 2);
                                    CourseChatActivity.this.openWebPage(url, null, 65348);
                                }
                                attachmentMenu.tipLayout.setVisibility(View.GONE);
                            }
                        });
                        attachmentMenu.tipClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                attachmentMenu.tipLayout.setVisibility(View.GONE);
                                ActiveCourseRegistry.dismissedChatIds.add(CourseChatActivity.this.chatId);
                            }
                        });
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                attachmentMenu.tipLayout.setVisibility(View.GONE);
                            }
                        }, 10000L);
                    }
                }
            });
        }

    }

    public void setCastState(int state) {

        if (currentCourseInfo == null) {
            return;
        }

        final ClassCastScreenManager manager = ClassCastScreenManager.getInstance();

        if (manager.getCastType() == 1 && currentCourseInfo.isTeacher()) {
            this.castType = state;
            if (state == 0) {
                screenCastController.setVisibility(View.GONE);
            } else if (state == 2) {

                DialogHelper.addKeyboardListener(CourseChatActivity.this, screenCastCallback);
                screenCastController.setVisibility(View.VISIBLE);
                screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                    @Override
                    public void onCameraStateChanged(int cardIndex) {
                        if (cardIndex == 2) {
                            ScreenCastHelper.getInstance().setMode(1);
                        } else {
                            ScreenCastHelper.getInstance().setMode(0);
                        }
                    }

                    @Override
                    public void onCameraOperated(int cardIndex) {
                        ScreenCastHelper.getInstance().setMode(0);
                        manager.sendCastOperation(1, chatId, castStartTime, screenCastId, 0, cardIndex);
                    }

                    @Override
                    public void onPenStateChanged(int cardIndex) {
                        if (cardIndex == 2) {
                            ScreenCastHelper.getInstance().setMode(2);
                        } else {
                            ScreenCastHelper.getInstance().setMode(0);
                        }
                    }

                    @Override
                    public void onPenOperated(int cardIndex) {
                        ScreenCastHelper.getInstance().setMode(0);
                        manager.sendCastOperation(1, chatId, castStartTime, screenCastId, 1, cardIndex);
                    }

                    @Override
                    public void onStopCast() {
                        ScreenCastHelper.getInstance().setMode(0);
                        manager.sendCastOperation(1, chatId, castStartTime, screenCastId, -1, 2);
                    }
                });
            }
        } else {
            screenCastController.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadGroupInfo(final String groupId) {
        // Fetches the group on the background executor, saves it locally and keeps the error code
        // of a failed fetch for onPostExecute.
        final AsyncTask<String, Void, EMGroup> task = new AsyncTask<String, Void, EMGroup>() {
            private int errorCode = 0;

            @Override
            protected EMGroup doInBackground(String... params) {
                try {
                    EMGroup emGroup = GroupHelper.fetchGroup(groupId);
                    GroupHelper.saveGroup(emGroup);
                    return emGroup;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    errorCode = e.getErrorCode();
                }

                return null;
            }

            @Override
            protected void onPostExecute(EMGroup group) {

                if (ImageLoader2.isDestroyed(CourseChatActivity.this)) {
                    return;
                }

                // setupGroup runs even with a null group; the base class receives it first and the
                // override then returns early.
                setupGroup(group);
                if (group != null) {

                    detailButton.setVisibility(View.VISIBLE);

                } else {

                    // Error 602 leads to initChatHelper, which joins and then calls this method
                    // again. Errors 605 and 600 delete the local conversation, let
                    // MessageForwarder handle the removed group, and close the screen. Other codes
                    // leave the screen open without a group.
                    if (errorCode == 605 ||
                            errorCode == 602 ||
                            errorCode == 600) {
                        if (errorCode == 602) {
                            initChatHelper();
                            return;
                        }
                        ToastUtils.show(CourseChatActivity.this, "");
                        // 删除聊天信息
                        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                        MessageForwarder forwarder = new MessageForwarder();
                        forwarder.handleGroupRemoved(CourseChatActivity.this, chatId);
                        CourseChatActivity.this.finish();
                    }

                }
            }

        };

        // Once the executor has been shut down, no task is started.
        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService, new String[0]);
        }
    }

    @Override
    public void showDetailButton() {
        detailButton.setVisibility(View.VISIBLE);
    }

    /**
     * After the base setup, a non-empty group description means group chat settings exist, so the
     * feedback and cast settings are read. isCourseGroup is recomputed on every call.
     */
    @Override
    public void setupGroup(EMGroup group) {
        super.setupGroup(group);
        if (group == null) {
            return;
        }
        String description = group.getDescription();
        if (!StringUtils2.isEmpty(description)) {
            openUploadFileManager();
        }

        isCourseGroup = GroupInfoManager.isCourseGroup(group);
    }

    /**
     * Builds the course action popup. Course, record and exam entries open teacher or student
     * pages depending on currentCourseInfo.isTeacher(). The window is placed at the top right,
     * offset by 8dp and 64dp, and registered with PopupManager.
     */
    private void showMorePopup(View view) {
        final CourseActionPopup popup = new CourseActionPopup();
        final AppLauncher launcher = AppLauncher.getInstance();
        popup.setActionCallback(new CourseActionPopup.ActionCallback() {
            @Override
            public void onCourseClick() {
                if (currentCourseInfo.isTeacher()) {
                    CourseDetailLauncher.openAsTeacher(CourseChatActivity.this, JsonParser.get().toJson(currentCourseInfo));
                } else {
                    CourseDetailLauncher.openAsStudent(CourseChatActivity.this, JsonParser.get().toJson(currentCourseInfo));
                }
            }

            @Override
            public void onIntroClick() {
                String url = String.format(ClassUrlFactory.getCourseIntroUrl(), currentCourseInfo.getCourseid());
                launcher.open(CourseChatActivity.this, "", 2, url);
            }

            @Override
            public void onRecordClick() {
                if (currentCourseInfo.isTeacher()) {
                    String url = String.format(ClassUrlFactory.getTeacherRecordUrl(), currentCourseInfo.getCourseid());
                    launcher.open(CourseChatActivity.this, "", 2, url);
                } else {
                    String url = String.format(ClassUrlFactory.getStudentRecordUrl(), currentCourseInfo.getCourseid(), currentCourseInfo.getClassid());
                    launcher.open(CourseChatActivity.this, "", 2, url);
                }
            }

            @Override
            public void onExtraClick() {

            }

            @Override
            public void onMaterialClick() {
                String title = getString(R.string.topiclist_item_material);
                String url = ClassUrlFactory.getMaterialUrl(currentCourseInfo.getCourseid(), currentCourseInfo.getClassid());
                launcher.open(CourseChatActivity.this, title, 2, url);
            }

            @Override
            public void onMemberClick() {
                Intent intent = new Intent(CourseChatActivity.this, CourseMemberActivity.class);
                intent.putExtra("courseInfo", currentCourseInfo);
                startFragmentForResult(intent, 65316);
            }

            @Override
            public void onNoticeClick() {
                Intent intent = new Intent(CourseChatActivity.this, NoticeListActivity.class);
                intent.putExtra("courseId", currentCourseInfo.getCourseid());
                startActivity(intent);
            }

            @Override
            public void onDiscussClick() {
                if (currentCourseInfo == null) {
                    return;
                }
                // The discussion screen needs Course and Clazz objects, so minimal ones are built
                // from the chat's course info, with a one-element class list.
                Course course = new Course();
                course.id = currentCourseInfo.getCourseid();
                course.teacherfactor = currentCourseInfo.getTeacherfactor();
                course.name = currentCourseInfo.getCoursename();
                course.imageurl = currentCourseInfo.getImageUrl();
                course.classscore = currentCourseInfo.getClassscore();

                Clazz clazz = new Clazz();
                clazz.id = currentCourseInfo.getClassid();
                clazz.bbsid = currentCourseInfo.getBbsid();
                clazz.chatid = currentCourseInfo.getChatid();
                List<Clazz> clazzs = new ArrayList<>();
                clazzs.add(clazz);
                Intent intent = FolderNavigator.buildIntent(CourseChatActivity.this, null, currentCourseInfo.getBbsid(),
                        null, course, 0, 0, clazzs);
                startActivity(intent);
            }

            @Override
            public void onExamClick() {
                if (currentCourseInfo.isTeacher()) {
                    String url = String.format(ClassUrlFactory.getTeacherExamUrl(), currentCourseInfo.getCourseid());
                    launcher.open(CourseChatActivity.this, "", 2, url);
                } else {
                    String title = getString(R.string.course_exam);
                    String url = String.format(ClassUrlFactory.getStudentExamUrl(), currentCourseInfo.getCourseid(), currentCourseInfo.getClassid());
                    launcher.open(CourseChatActivity.this, title, 2, url);
                }
            }

            @Override
            public void onResourceClick() {
                Intent intent = new Intent(CourseChatActivity.this, CourseResourceActivity.class);
                intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_COURSE_CHAT);
                intent.putExtra("", chatId);
                intent.putExtra("courseInfo", currentCourseInfo);
                startFragment(intent);
            }

        });
        PopupWindow popupWindow = popup.createWindow(this, 2);
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, DensityUtils.dp2px(this, 8.0F), DensityUtils.dp2px(this, 64.0F));
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Sends CMD_ENTER_INTO_COURSE to the group as a command message; the user's display name goes
     * in the "defalutName" attribute. handleCommand on the teacher's side turns it into a tip.
     */
    public void showAttachmentPicker() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("CMD_ENTER_INTO_COURSE");
        message.addBody(cmdMessageBody);
        String userName = AccountManager.getInstance().getAccount().getName();
        EMMessage.ChatType chatType = EMMessage.ChatType.Chat;
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("defalutName", userName);
        message.setTo(chatId);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Sends CMD_EXIT_COURSE in the same form as the enter command; onBackground and onLiveChoice
     * call it.
     */
    public void fetchMeetingAttachment() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("CMD_EXIT_COURSE");
        message.addBody(cmdMessageBody);
        String userName = AccountManager.getInstance().getAccount().getName();
        EMMessage.ChatType chatType = EMMessage.ChatType.Chat;
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("defalutName", userName);
        message.setTo(chatId);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * The condition holds when live parameters exist and their status is not 4. Both popup choices
     * then pass true to onLiveChoice. Without live parameters, the end-class confirmation opens
     * instead.
     */
    public void openContactSelector() {
        if (liveParams != null && (liveParams == null || liveParams.getLivestatus() != 4)) {
            ClazzListPopup clazzListPopup = new ClazzListPopup(this);
            clazzListPopup.show(detailButton);
            clazzListPopup.setOnClazzLoadListener(new ClazzListPopup.OnClazzLoadListener() {
                @Override
                public void onEndDirectly() {
                    onLiveChoice(true, 0);
                }

                @Override
                public void onEndAndSave() {
                    onLiveChoice(true, 1);
                }
            });
        } else {
            loadHistoryMessages();
        }
    }

    /**
     * While a fragment is shown, the user is asked to confirm a restart. Confirming sets
     * pendingPpt and closes the projector, and the next removeFragment opens the sync-PPT page.
     * With no fragment, the page opens at once.
     */
    @Override
    public void onChatPaused() {
        if (isScreenCasting && (currentFragment != null)) {
            final AlertDialogBuilder alert = new AlertDialogBuilder(CourseChatActivity.this);
            alert.setMessage("课程正在上课中，确认重新开始上课？").setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pendingPpt = true;
                    ((ProjectorFragment) currentFragment).closeProjector();
                }
            }).setNegativeButton(R.string.dialog_cancel_button, null);
            alert.show();
        } else {
            removeForwardedMessages();
        }
    }

    /**
     * The string concatenation gives "null" when the course name is null.
     */
    @Override
    public String getDisplayTitle() {
        if (currentCourseInfo != null) {
            return "" + currentCourseInfo.getCoursename();
        }
        return super.getDisplayTitle();
    }

    /**
     * With a fragment shown, back does not leave the screen. The projector goes through
     * openContactSelector, and the PPT asks for confirmation and then calls onLiveChoice(false,
     * -1), which removes it and sends the exit command. Without a fragment, isExiting is cleared
     * before the normal back.
     */
    @Override
    public void onBackPressed() {
        if (isScreenCasting && (currentFragment != null)) {

            AlertDialogBuilder alert = new AlertDialogBuilder(CourseChatActivity.this);
            if (StringUtils2.isEqual(currentFragment.getClass().getName(), ProjectorFragment.class.getName())) {
                openContactSelector();
            } else {
                alert.setMessage(getString(R.string.course_screen_isexitcourse)).setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLiveChoice(false, -1);
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
                alert.show();
            }
        } else {
            isExiting = false;
            super.onBackPressed();
        }
    }

    public void checkRecordAudioPermission() {
    }

    /**
     * Title and subtitle open the course detail in teacher or student mode. The right button asks
     * for confirmation before ending feedback. Other views go to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v == titleView || v == subtitleView) {
            // 点击标题或者下面，都可以进入课程界面。

            if (currentCourseInfo != null && currentCourseInfo.isTeacher()) {
                CourseDetailLauncher.openAsTeacher(this, JsonParser.get().toJson(currentCourseInfo));
            } else {
                CourseDetailLauncher.openAsStudent(this, JsonParser.get().toJson(currentCourseInfo));
            }
        } else if (v == rightButton) {
            markConversationRead();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reloads the linked courses 100 ms after the event, through mainHandler.
     */
    @Subscribe
    public void onCourseAssociate(CourseAssociateEvent event) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAtMeList();
            }
        }, 100L);
    }

    /**
     * Course info and the synthetic contact are prepared before super.onCreate(b) runs. View setup
     * follows the super call, then come the conversation ext field, class info, group join and
     * open-class loader, in that order.
     */
    @Override
    public void onCreate(Bundle b) {

        AppRuntime.getInstance().addAppStateListener(lifecycleCallbacks);
        courseDataViewModel = CourseDataRepository.get(getApplication());
        gearManager = GroupChatManager.getInstance(this);
        courseInfoFetcher = new CourseInfoLoader(this);

        currentCourseInfo = (ChatCourseInfo) getIntent().getParcelableExtra("chatCourseInfo");
        isMissionOpened = getIntent().getBooleanExtra("openMission", false);
        courseUserContact = new ContactPersonInfo();
        courseUserContact.setUid(COURSE_USER_ID);
        courseUserContact.setPic(currentCourseInfo == null ? "" : currentCourseInfo.getImageUrl());
        courseUserContact.setName(currentCourseInfo != null ? currentCourseInfo.getCoursename() : "");

        super.onCreate(b);
        this.contentLayout.setVisibility(View.VISIBLE);

        this.countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only after login. For a course group, a student opens the course. A teacher
                // with exactly one linked course opens TeacherCourseActivity, with several opens
                // CourseAssociateActivity, and with none opens the course. In a non-course group,
                // the course detail opens instead.
                AccountManager.getInstance().runAfterLogin(CourseChatActivity.this, new AccountLoginCallback() {
                    @Override
                    public void onLogin() {
                        if (isCourseGroup && currentCourseInfo != null) {
                            if (!currentCourseInfo.isTeacher()) {
                                CourseLauncher.open(CourseChatActivity.this, 2, currentCourseInfo);
                            } else {
                                if (getCourseList() != null && !getCourseList().isEmpty()) {
                                    if (getCourseList().size() == 1) {
                                        Intent intent = new Intent(CourseChatActivity.this, TeacherCourseActivity.class);
                                        // courseList holds BaseGearBean items, cast to Parcelable
                                        // here for the intent.
                                        intent.putExtra("course", (Parcelable) getCourseList().get(0));
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(CourseChatActivity.this, CourseAssociateActivity.class);
                                        intent.putExtra("fromType", 1);
                                        intent.putExtra("courseInfo", currentCourseInfo);
                                        startActivity(intent);
                                    }
                                } else {
                                    CourseLauncher.open(CourseChatActivity.this, 2, currentCourseInfo);
                                }
                            }
                        } else {
                            if (currentCourseInfo != null && currentCourseInfo.isTeacher()) {
                                CourseDetailLauncher.openAsTeacher(CourseChatActivity.this, JsonParser.get().toJson(currentCourseInfo));
                            } else {
                                CourseDetailLauncher.openAsStudent(CourseChatActivity.this, JsonParser.get().toJson(currentCourseInfo));
                            }
                        }
                    }
                });
            }
        });

        this.homeworkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSavedMessage();
            }
        });

        // The homework link starts hidden; mergeClazzCourse shows it for students in a course
        // group.
        this.homeworkTextView.setVisibility(View.GONE);
        this.statusView.setVisibility(View.GONE);
        this.courseLayout.setVisibility(View.VISIBLE);

        TextView silentView = (TextView) findViewById(R.id.tvSilent);
        silentView.setText("");

        titleView.setVisibility(View.GONE);
        if (currentCourseInfo != null) {
            // In a course group, the subtitle is the class name when the group still has its
            // default name, and the group name otherwise.
            if (isCourseGroup) {
                subtitleView.setText(GroupHelper.hasDefaultName(groupInfo) ? currentCourseInfo.getClazzName() : groupInfo.getGroupName());
                refreshAtMeList();
            } else {
                subtitleView.setText(currentCourseInfo.getCoursename());
            }
        }
        // In a course group, the detail button opens the group detail screen; otherwise it opens
        // the member list. Both use request code 65316.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入群组详情
                if (isCourseGroup) {
                    Intent intent = new Intent(CourseChatActivity.this, ConversationGroupDetailActivity.class);
                    intent.putExtra("imGroupName", groupInfo.getGroupId());
                    intent.putExtra("courseInfo", currentCourseInfo);
                    CourseChatActivity.this.startActivityForResult(intent, 65316);
                } else {
                    Intent intent = new Intent(CourseChatActivity.this, CourseMemberActivity.class);
                    intent.putExtra("courseInfo", currentCourseInfo);
                    ActivityLauncher.startForResult(CourseChatActivity.this, intent, 65316);
                }
            }
        });

        pptContainer = findViewById(R.id.ppt_container);
        pptContainer.setOnTouchListener(pptTouchListener);

        isWiredHeadsetConnected();
        initCourseLoader2();
        initChatHelper();

        // isExiting is checked so that no new open-class load starts while an exit is in progress.
        if (!isExiting)
            applyCourseLoader(currentCourseInfo);
    }

    /**
     * After the base teardown, the cast manager is told the teacher's cast state with the stored
     * start time, and the visibility listener is removed so it no longer refers to this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        courseUserContact = null;
        // Notifies the cast manager only when feedback is active and the user is a teacher.
        loadUnreadMessageCount();
        AppRuntime.getInstance().removeAppStateListener(lifecycleCallbacks);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the screenMode value itself (0 at construction), not a boolean.
     */
    public int isScreenCastActive() {
        return screenMode;
    }

    /**
     * Ignores events for other chats. Otherwise it takes the new feedback id and a status-1 flag,
     * then recomputes the right button and cast state.
     */
    @Subscribe
    public void onStuFeedbackEvent(StuFeedbackEvent event) {
        if (!StringUtils2.isEqual(event.getChatId(), (chatId))) {
            return;
        }

        feedbackKey = event.getFeedbackId();
        feedbackFlag = event.getStatus() == 1;

        openAppSettings();
    }

    /**
     * Runs on the main thread. It marks a lesson as pending and clears exitedCourseIds so that
     * sessions the user left can show again. It then restarts the open-class loader, whose result
     * takes the lesson branch once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openLessonActive(LessonActiveEvent event) {
        isLessonOpened = true;
        exitedCourseIds.clear();
        lessonActiveCourse = event.getCourse();
        applyCourseLoader(currentCourseInfo);
    }

    /**
     * Builds the forward payload with "general" 1, the chat id and the course info as a nested
     * object; a JSONException gives an empty string.
     */
    @Override
    public String buildChatInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("general", 1);// 1转发类型消息
            jsonObject.put("chatid", chatId);
            String json0 = JsonParser.get().toJson(currentCourseInfo);
            jsonObject.put("courseInfo", new JSONObject(json0));
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Besides what the base class stores, the current course info JSON is saved under
     * "sp_live_course_info".
     */
    @Override
    public void saveLiveInfo(String liveInfo) {
        super.saveLiveInfo(liveInfo);
        String liveCourseInfoKey = "sp_live_course_info";
        PrefUtils.putString(this, liveCourseInfoKey, JsonParser.get().toJson(currentCourseInfo));
    }

    // 课堂的直播数据在此不做处理
    public void handleLiveData(String liveData) {
    }

    /**
     * While a PPT or projector fragment is shown, the chat panel is collapsed before the base
     * resume logic runs.
     */
    @Override
    public void onChatResumed() {

        if (isScreenCasting && (currentFragment != null)) {
            chatPanel.collapse();
        }

        super.onChatResumed();
    }

    @Override
    public void loadChatData() {
        super.loadChatData();
    }

    /**
     * Ownership here means teacher status; it is false when there is no course info.
     */
    @Override
    public boolean isCurrentUserOwner() {
        if (currentCourseInfo == null) {
            return false;
        }

        return currentCourseInfo.isTeacher();
    }

    /**
     * Only for an empty conversation: the course's attachments are loaded and each is imported as
     * a message from the course contact, then the message list is refreshed. A null list imports
     * nothing.
     */
    @Override
    public void onChatDestroyed() {
        if (conversation.getAllMessages().size() == 0) {
            courseInfoFetcher.loadAttachments(chatId, new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    List<Attachment> students = (List<Attachment>) result;
                    if (students == null) {
                        return;
                    }
                    for (Attachment student : students) {
                        GroupHelper.importMessage(buildAttachMessage(COURSE_USER_ID, student));
                    }
                    messageSender.refresh();
                }
            });
        }
    }

    /**
     * While feedback is active for a teacher, the message gets attributes that turn off
     * notification and carry the feedback flag, and is then sent as usual.
     */
    @Override
    public boolean sendMessageWithAttachment(EMMessage msg, Attachment atm, boolean reply) {
        if (isTeacherInCourse(feedbackKey, feedbackFlag)) {
            msg.setAttribute("em_ignore_notification", true);
            msg.setAttribute("isStuFeedback", feedbackFlag);
        }
        return super.sendMessageWithAttachment(msg, atm, reply);
    }

    /**
     * The synthetic course id resolves to courseUserContact; every other puid goes to the base
     * lookup.
     */
    @Override
    public ContactPersonInfo getContactPerson(String puid) {
        if (COURSE_USER_ID.equals(puid)) {
            return courseUserContact;
        }
        return super.getContactPerson(puid);
    }

    /**
     * Ends the feedback session for this course, class, feedback id and chat. A successful body
     * goes to createTipMessage, and failures or error responses are ignored.
     */
    public void checkPlaybackPermission() {
        if (currentCourseInfo == null) {
            return;
        }

        CourseApi api = ApiClient.forBaseUrl("https://mobilelearn.example/").create(CourseApi.class);
        api.endFeedback(currentCourseInfo.courseid, currentCourseInfo.classid, feedbackKey, chatId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String content = response.body();
                    createTipMessage(content);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {

            }
        });
    }

    /**
     * Opens the profile screen. Single chats are marked as personal, group chats with a known
     * group get the extra-info JSON, and every call passes the course source and the course info.
     */
    @Override
    public void openUserInfo(String puid) {
        Intent intent = new Intent(CourseChatActivity.this, LoginInfoActivity.class);
        intent.putExtra("uid", puid);
        if (!isGroupChat) {
            intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_PERSONAL);
        }
        if (isGroupChat && groupInfo != null) {
            intent.putExtra("extroInfo", showCloudDiskSelector());
        }
        intent.putExtra(AppConstants.KEY_SOURCE, AppConstants.SOURCE_COURSE_CHAT);
        intent.putExtra("clazzData", currentCourseInfo);
        startActivity(intent);
    }

    /**
     * Reads the group again, merges a "silent" value of 1 or 0 into its description JSON and saves
     * it as the group ext. For example, {"a":1} with silent true becomes {"a":1,"silent":1}. A
     * description that is not valid JSON is replaced by a new object. When the update succeeds, a
     * "silentTalk" command is sent, and sent again 100 ms later. SilentEvent is posted when the
     * update starts, whatever its outcome.
     */
    public void setSilentMode(final boolean silent) {

        if (groupInfo == null) {
            return;
        }

        final AsyncTask<Void, Void, EMGroup> task = new AsyncTask<Void, Void, EMGroup>() {
            @Override
            protected EMGroup doInBackground(Void... params) {
                try {
                    EMGroup emGroup = GroupHelper.fetchGroup(groupInfo.getGroupId());
                    GroupHelper.saveGroup(emGroup);
                    return emGroup;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final EMGroup group) {
                // A failed fetch stops here, so no event is posted and no message is sent.
                if (group == null) {
                    return;
                }

                JSONObject silentMode = null;

                String settingsJSON = group.getDescription();
                if (!StringUtils2.isEmpty(settingsJSON)) {
                    try {
                        silentMode = new JSONObject(settingsJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (silentMode == null) {
                    silentMode = new JSONObject();
                }

                try {
                    silentMode.put("silent", silent ? 1 : 0);

                    GroupInfoManager.getInstance(CourseChatActivity.this).updateGroupExt(group.getGroupId(), silentMode, new TaskCallback2() {
                        @Override
                        public void onPostExecute(Object result) {
                            Boolean success = (Boolean) result;

                            if (success) {
                                // 通知对方修改
                                final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                                message.setChatType(EMMessage.ChatType.GroupChat);
                                message.addBody(new EMCmdMessageBody("silentTalk"));
                                message.setTo(group.getGroupId());
                                message.setAttribute("silent", silent ? 1 : 0);

                                EMClient.getInstance().chatManager().sendMessage(message);
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }
                                }, 100L);
                            }
                        }
                    });

                    // 发送静音模式变更事件
                    EventBus.getDefault().post(new SilentEvent(group.getGroupId(), silent));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        if (!executorService.isShutdown()) {
            task.executeOnExecutor(executorService, new Void[0]);
        }
    }

    /**
     * Only leftbtn false acts: the session id goes into exitedCourseIds, the fragment and its web
     * or sync-PPT companions are removed, and the exit command is sent. With true, nothing
     * happens.
     */
    public void onLiveChoice(boolean leftbtn, int type) {
        if (!leftbtn) {
            exitedCourseIds.add(chatCourseId);

            removeFragment(currentFragment);
            fetchMeetingAttachment();
        }
    }

    /**
     * Builds the lesson web URL and opens it with the lesson's toolbar type, marked
     * FROM_COURSE_WEB. It returns early on a fast repeated click or an empty URL. A separator is
     * added first, so every later parameter can start directly.
     */
    private void openCourseWeb(AttChatCourse course, boolean isTeacher) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        String url = course.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String userId = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }

        AttCourseInfo courseInfo = course.getCourseInfo();
        if (courseInfo != null) {
            String classId = courseInfo.classid;

            // The class id is added only for a teacher and only when it is non-empty and not "0".
            // An empty "classId=" is filled in, otherwise the parameter is appended. For example,
            // "page?classId=&k=1" with class 88 becomes "page?classId=&k=1&" and then
            // "page?classId=88&k=1&".
            boolean isteacher = isTeacherInCourse(classId, !"0".equals(classId));
            if (isteacher) {
                if (url.contains("classId=&")) {
                    url = url.replace("classId=", "classId=" + classId);
                } else if (!url.contains("classId=")) {
                    url += "classId=" + classId + "&";
                }
            }
        }

        url += "" + userId + "&";

        // The uid parameter is added when absent; when it is present but empty, the puid is put in
        // its place.
        if (!url.contains("uid=")) {
            url += "uid=" + puid;
        } else if (url.contains("uid=&")) {
            url = url.replace("uid=&", "uid=" + puid + "&");
        }

        url += "" + (isTeacher ? "" : "");

        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(course.getToolbarType());

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_COURSE_WEB);
        startActivity(intent);
    }

    /**
     * True only when the string is non-empty, the flag is true and the course info marks the user
     * as teacher. Callers pass either the feedback id and flag or a class id and a not-"0" check.
     */
    private boolean isTeacherInCourse(String classId, boolean isment) {
        if (!StringUtils2.isEmpty(classId) && isment) {
            if (currentCourseInfo != null && currentCourseInfo.isTeacher()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finishes any running instance of this activity before starting a new one, and copies all
     * extras from src.
     */
    public static void startWithIntent(Context context, Intent src) {
        AppRuntime.getInstance().finishActivity(CourseChatActivity.class);
        Intent intent = new Intent(context, CourseChatActivity.class);
        intent.putExtras(src);
        context.startActivity(intent);
    }

    /**
     * Fills the course id, teacher factor and name from the class's course only where the current
     * values are empty, so server data does not overwrite what the intent supplied. A filled-in
     * name also updates the subtitle. The class is kept for the discussion screen, and the
     * homework link is shown to students in course groups.
     */
    private void mergeClazzCourse(Clazz clazz) {
        if (currentCourseInfo != null && clazz != null) {
            if (clazz.course != null) {
                if (StringUtils2.isEmpty(currentCourseInfo.getCourseid())
                        && !StringUtils2.isEmpty(clazz.course.id)) {
                    currentCourseInfo.setCourseid(clazz.course.id);
                }
                if (StringUtils2.isEmpty(currentCourseInfo.getTeacherfactor())
                        && !StringUtils2.isEmpty(clazz.course.teacherfactor)) {
                    currentCourseInfo.setTeacherfactor(clazz.course.teacherfactor);
                }

                if (StringUtils2.isEmpty(currentCourseInfo.getCoursename())
                        && !StringUtils2.isEmpty(clazz.course.name)) {
                    currentCourseInfo.setCoursename(clazz.course.name);
                    if (this.subtitleView != null) {
                        this.subtitleView.setText(currentCourseInfo == null ? "" : currentCourseInfo.getCoursename());
                    }
                }
            }

            this.currentClazz = clazz;

            if (isCourseGroup && currentCourseInfo != null && !currentCourseInfo.isTeacher()) {
                this.homeworkTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a received text message from the given sender into this group chat, with the
     * attachment as a JSON attribute. Its time is set 2 seconds before now. If the attachment JSON
     * fails to parse, the attribute is left out.
     */
    private EMMessage buildAttachMessage(String from, Attachment att) {
        EMMessage jsonMsg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("");
        try {
            jsonMsg.setAttribute("attachment", new JSONObject(JsonParser.get().toJson(att)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonMsg.addBody(body);
        jsonMsg.setFrom(from);
        jsonMsg.setTo(chatId);
        jsonMsg.setChatType(EMMessage.ChatType.GroupChat);
        jsonMsg.setMsgTime(System.currentTimeMillis() - 2000L);
        return jsonMsg;
    }

    /**
     * Returns a form body "data=" followed by the URL-encoded JSON of the uids, "general" 1, the
     * chat id and the course info, so "{" is sent as %7B. Any failure returns an empty string.
     */
    @Override
    public String buildUidsParam(JSONArray uids) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uids", uids);
            jsonObject.put("general", 1);// 1转发类型消息
            jsonObject.put("chatid", chatId);

            String json = JsonParser.get().toJson(currentCourseInfo);
            jsonObject.put("courseInfo", new JSONObject(json));

            return "data=" + URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * In course groups, the course menu items (sign-in, vote, discussion, work, select person,
     * pre-emptive answer, vote question, grade, missions, exam) open their pages. Other items, and
     * all items outside course groups, go to the base class.
     */
    @Override
    public void onAttachmentItemClick(int requestCode) {
        if (isCourseGroup) {
            if (requestCode == R.string.attach_sign_in) {
                buildFileSourceOptions();
            } else if (requestCode == R.string.attach_vote) {
                openWebAppViewer();
            } else if (requestCode == R.string.attach_discuss_mission) {
                clearSavedMessages();
            } else if (requestCode == R.string.course_task_work) {
                buildMemberJsonArray();
            } else if (requestCode == R.string.attach_sel_person) {
                buildGroupInfoJson();
            } else if (requestCode == R.string.attach_preemptive_answer) {
                getSavedReplyMessage();
            } else if (requestCode == R.string.attach_vote_question) {
                getConversation2();
            } else if (requestCode == R.string.attach_grade) {
                getImageCacheDir();
            } else if (requestCode == R.string.attach_missions) {
                getGroupMemberList();
            } else if (requestCode == R.string.course_exam) {
                finishRecording();
            } else {
                super.onAttachmentItemClick(requestCode);
            }
        } else {
            super.onAttachmentItemClick(requestCode);
        }
    }

    /**
     * Unlike initCourseLoader2's cached path, this sets the teacher flag in both directions: roles
     * 1 to 3 make the user a teacher and start the cast controller, and any other role clears the
     * flag. The class is cached only when it has a course id, so the next initCourseLoader2 can
     * use the local copy.
     */
    private void applyClazz(Clazz clazz) {
        if (clazz != null) {
            mergeClazzCourse(clazz);
            if (currentCourseInfo != null && clazz.course != null) {
                boolean isTeacher = false;
                if (clazz.course.role == 1 || clazz.course.role == 2 || clazz.course.role == 3) {
                    setCastState(2);
                    isTeacher = true;
                }
                currentCourseInfo.setIsTeacher(isTeacher);
            }

            if (clazz.course != null && !StringUtils2.isEmpty(clazz.course.id))
                ClazzRepository.getInstance(this).saveClazz(clazz);
        }
    }

    /**
     * The enter and exit commands become tip messages (type 2 and 3) only on the owner's device;
     * then the title is refreshed. Enter commands must also pass isMessageFromCourse, exit
     * commands need no such check, and other actions go to the base class.
     */
    @Override
    public void handleCommand(EMMessage message) {
        EMCmdMessageBody cmdBody = (EMCmdMessageBody) message.getBody();
        final String action = cmdBody.action();

        if ("CMD_ENTER_INTO_COURSE".equals(action)) {

            if (!isMessageFromCourse(message)) {
                return;
            }

            if (isCurrentUserOwner()) {
                ChatMessageTip tip = new ChatMessageTip();
                tip.setType(2);
                tip.setShowUserId(message.getFrom());
                tip.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                GroupHelper.importMessage(ChatTipMessageFactory.createTipMessage(message, tip));
                refreshTitle2();
            }

        } else if ("CMD_EXIT_COURSE".equals(action)) {
            if (isCurrentUserOwner()) {
                ChatMessageTip tip = new ChatMessageTip();
                tip.setType(3);
                tip.setShowUserId(message.getFrom());
                tip.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                GroupHelper.importMessage(ChatTipMessageFactory.createTipMessage(message, tip));
                refreshTitle2();
            }
        } else {
            super.handleCommand(message);
        }
    }

    /**
     * Replaces any running open-class loader with a new one. Its URL comes from the open-class
     * template, with the chat id as the class id when one is set.
     */
    private void applyCourseLoader(ChatCourseInfo courseInfo) {

        if (courseInfo == null) {
            return;
        }

        getSupportLoaderManager().destroyLoader(LOADER_ID_COURSE_INFO);

        String bsId = "";
        String clazzId = "";

        if (!StringUtils2.isEmpty(courseInfo.getChatid())) {
            clazzId = courseInfo.getChatid();
        }

        Bundle args = new Bundle();
        args.putString("apiUrl", String.format(ClassUrlFactory.getOpenClassInfoUrl(), bsId, clazzId));
        getSupportLoaderManager().initLoader(LOADER_ID_COURSE_INFO, args, new CourseLoaderCallbacks());
    }

    /**
     * Removes the given fragment, and any WebAppViewerFragment or SyncPptFragment, with commits
     * that allow state loss. It then marks the screen as exiting and not casting, and posts
     * CastStateEvent(2). If a restart was confirmed, it opens the sync-PPT page.
     */
    public void removeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();

        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && (f instanceof WebAppViewerFragment || f instanceof SyncPptFragment)) {
                    fm.beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }

        isExiting = true;
        isScreenCasting = false;
        EventBus.getDefault().post(new CastStateEvent(2));
        // pendingPpt is cleared before the page opens, so one confirmation opens at most one page.
        if (pendingPpt) {
            pendingPpt = false;
            removeForwardedMessages();
        }
    }
}
